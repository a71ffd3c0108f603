/*
 * Applies a finished purchase to the fragment's ownership flags. It acts only when the purchase's
 * key, developer payload and request code all match what the fragment holds and the result is not
 * a failure.
 */
package unnamed;

/**
 * Callback that handles completion of a purchase.
 * 
 */
class FragmentPurchaseCompletedListener implements PurchaseCompletedListener {
	final BillingFragment fragment;

	FragmentPurchaseCompletedListener(
			BillingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPurchaseCompleted(BillingResult result, Purchase purchase) {
		// Any mismatch falls through every branch, so a purchase carrying a payload from an
		// earlier launch changes nothing.
		if (purchase.getKey().equals(KeyHolder.getDecodedKey())) {
			if (purchase.getDeveloperPayload().equals(
					fragment.payload)) {
				if (purchase.getRequestCode().equals(fragment.requestCode)) {
					if (!result.isFailure()) {
						if (purchase.getSku().equals(BillingFragment.SKU_BLUE)) {
							fragment.ownsBlue = true;
						} else if (purchase.getSku().equals(BillingFragment.SKU_ORANGE)) {
							fragment.ownsOrange = true;
						} else if (purchase.getSku().equals(
								BillingFragment.SKU_AIRPLANE)) {
							fragment.ownsAirplane = true;
						} else if (purchase.getSku().equals(BillingFragment.SKU_SHIP)) {
							fragment.ownsShip = true;
						} else if (purchase.getSku().equals(BillingFragment.SKU_WALKER)) {
							fragment.ownsWalker = true;
						} else if (purchase.getSku()
								.equals(BillingFragment.SKU_PREMIUM)) {
							// The premium SKU turns on all five single skins; ownsPremium itself
							// is left for the inventory query to set.
							fragment.ownsBlue = true;
							fragment.ownsOrange = true;
							fragment.ownsAirplane = true;
							fragment.ownsShip = true;
							fragment.ownsWalker = true;
						}
					}
				}
			}
		}
	}
}
