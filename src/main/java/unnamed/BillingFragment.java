/*
 * Holds the skin and ownership flags and the billing plumbing that subclasses share. setupBilling
 * creates a BillingHelper and starts setup with a callback; on success that callback creates the
 * inventory and purchase listeners and queries inventory. Those listeners then write the owns*
 * flags back into this fragment. launchPurchase keeps a random payload and request code in
 * package-visible fields so the purchase callback can compare them with the returned purchase.
 * launchPurchase and queryInventory use billingHelper and the listeners directly, so they need
 * setup to have succeeded and disposeBilling not to have run.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Base fragment for billing.
 * 
 */
public class BillingFragment extends Fragment {

	private static final String TAG = BillingFragment.class.getSimpleName();

	/**
	 * Skin switches that start enabled; nothing in the billing code changes them.
	 */
	protected boolean skinDefaultEnabled = true;
	protected boolean holoEnabled = true;
	protected boolean flatEnabled = true;
	protected boolean classicEnabled = true;
	/**
	 * Ownership flags start false and are set by the purchase and inventory listeners once results
	 * arrive; subscribed is set by the setup callback.
	 */
	protected boolean ownsBlue = false;
	protected boolean ownsOrange = false;
	protected boolean ownsAirplane = false;
	protected boolean ownsShip = false;
	protected boolean ownsWalker = false;
	protected boolean ownsPremium = false;
	protected boolean subscribed = false;

	protected BillingHelper billingHelper;
	protected PurchaseCompletedListener purchaseListener;
	protected QueryInventoryListener queryInventoryListener;

	private StringBuilder payloadBuilder;
	private SecureRandom random = new SecureRandom();
	/**
	 * Read by FragmentPurchaseCompletedListener to match a returned purchase with the last launch;
	 * each launchPurchase overwrites both, so only the most recent request can match.
	 */
	String payload;
	int requestCode;

	protected static final String SKU_BLUE = "sku_compass_geek_skin_blue";
	protected static final String SKU_ORANGE = "sku_compass_geek_skin_orange";
	protected static final String SKU_AIRPLANE = "sku_compass_geek_skin_airplane";
	protected static final String SKU_SHIP = "sku_compass_geek_skin_ship";
	protected static final String SKU_WALKER = "sku_compass_geek_skin_walker";
	protected static final String SKU_PREMIUM = "sku_compass_geek_skin_premium";

	protected void setupBilling() {
		billingHelper = new BillingHelper(getActivity(),
				KeyHolder.getDecodedKey());

		billingHelper.startSetup(new FragmentPurchaseListener(
				this));
	}

	protected void disposeBilling() {
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		// Cleared even when already null, so later code finds no helper after disposal.
		billingHelper = null;
	}

	protected void launchPurchase(String sku) {
		// Create some randomized data
		payloadBuilder = new StringBuilder();
		for (int i = 0; i < random.nextInt(100); i++) {
			payloadBuilder.append((char) random.nextInt(Character.MAX_VALUE));
		}
		payload = payloadBuilder.toString();
		// A fresh random int per launch; any int, negative ones included, can come back.
		requestCode = random.nextInt();

		// Launch the billing purchase flow.
		billingHelper.launchPurchaseFlow(getActivity(), sku,
				requestCode, purchaseListener, payload);
	}

	protected void initQueryInventoryListener() {
		if (queryInventoryListener == null) {
			queryInventoryListener = new FragmentQueryInventoryListener(
					this);
		}
	}

	protected void initPurchaseListener() {
		if (purchaseListener == null) {
			purchaseListener = new FragmentPurchaseCompletedListener(
					this);
		}
	}

	protected void queryInventory() {
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_BLUE);
		additionalSkuList.add(SKU_ORANGE);
		additionalSkuList.add(SKU_AIRPLANE);
		additionalSkuList.add(SKU_SHIP);
		additionalSkuList.add(SKU_WALKER);

		// Results go to queryInventoryListener, which stays null until initQueryInventoryListener
		// has run.
		billingHelper.queryInventory(true,
				additionalSkuList, queryInventoryListener);
	}
}
