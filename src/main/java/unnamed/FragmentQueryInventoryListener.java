/*
 * Rebuilds the fragment's ownership flags from an inventory result and leaves them untouched when
 * the query fails.
 */
package unnamed;

/**
 * Callback that handles determining what the user has purchased.
 * 
 */
class FragmentQueryInventoryListener implements QueryInventoryListener {
	final BillingFragment fragment;

	FragmentQueryInventoryListener(
			BillingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result,
			Inventory inventory) {
		if (!result.isFailure()) {
			fragment.ownsPremium = inventory
					.hasPurchase(BillingFragment.SKU_PREMIUM);
			// Premium overrides the single-skin checks: with it all five flags go true, without it
			// each flag mirrors its own SKU, so a flag set earlier can turn false here.
			if (fragment.ownsPremium) {
				fragment.ownsBlue = true;
				fragment.ownsOrange = true;
				fragment.ownsAirplane = true;
				fragment.ownsShip = true;
				fragment.ownsWalker = true;

			} else {

				fragment.ownsBlue = inventory
						.hasPurchase(BillingFragment.SKU_BLUE);
				fragment.ownsOrange = inventory
						.hasPurchase(BillingFragment.SKU_ORANGE);
				fragment.ownsAirplane = inventory
						.hasPurchase(BillingFragment.SKU_AIRPLANE);
				fragment.ownsShip = inventory
						.hasPurchase(BillingFragment.SKU_SHIP);
				fragment.ownsWalker = inventory
						.hasPurchase(BillingFragment.SKU_WALKER);
			}
		}
	}
}
