/*
 * Runs when billing setup reports back. On success it marks the fragment subscribed, makes sure
 * both listeners exist, then queries inventory, in that order so the query already has its
 * listener.
 */
package unnamed;

/**
 * Callback registered when billing is set up; on success it prepares the
 * listeners and queries the inventory.
 * 
 */
class FragmentPurchaseListener implements PurchaseFinishedListener {
	final BillingFragment fragment;

	FragmentPurchaseListener(
			BillingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPurchaseFinished(BillingResult result) {
		if (result.isSuccess()) {
			fragment.subscribed = true;

			// Init the query inventory listener
			fragment
					.initQueryInventoryListener();

			// Init the purchase listener
			fragment
					.initPurchaseListener();

			// Query the finished inventory.
			fragment.queryInventory();
		}
	}
}
