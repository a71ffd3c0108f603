/*
 * Callback receiving only a BillingResult, with no purchase attached.
 */
package unnamed;

/**
 * Told when the billing setup has finished.
 */
public interface PurchaseFinishedListener {
	public void onPurchaseFinished(BillingResult result);
}
