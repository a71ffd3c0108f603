/*
 * Callback receiving an inventory query's BillingResult together with the Inventory.
 */
package unnamed;

/**
 * Told when an inventory query has ended.
 */
public interface QueryInventoryListener {
	public void onQueryInventoryFinished(BillingResult result,
			Inventory inventory);
}
