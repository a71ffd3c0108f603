/*
 * Callback receiving a purchase flow's BillingResult paired with a Purchase.
 */
package unnamed;

/**
 * Told when a purchase flow has ended.
 */
public interface PurchaseCompletedListener {
	public void onPurchaseCompleted(BillingResult result, Purchase purchase);
}
