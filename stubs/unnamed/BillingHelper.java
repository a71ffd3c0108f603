/*
 * Stand-in for the app store's in-app billing service, which cannot be had here. It answers at
 * once, on the caller's thread, and always unpaid: setup succeeds, the inventory holds no
 * purchase, and every purchase flow fails. Nothing in the app makes it answer paid.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BillingHelper {
	/** The store's answer to a purchase that was not paid. */
	private static final int RESPONSE_USER_CANCELED = 1;

	private final String key;
	private boolean disposed = false;

	public BillingHelper(Context context, String key) {
		this.key = key;
	}

	public void startSetup(PurchaseFinishedListener listener) {
		if (!disposed) {
			listener.onPurchaseFinished(new BillingResult(0, "Setup successful."));
		}
	}

	public void queryInventory(boolean querySkuDetails, List<String> skus,
			QueryInventoryListener listener) {
		if (!disposed) {
			listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refreshed."),
					new Inventory(Collections.<String> emptySet()));
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseCompletedListener listener, String payload) {
		if (!disposed) {
			listener.onPurchaseCompleted(
					new BillingResult(RESPONSE_USER_CANCELED, "Purchase not paid."),
					new Purchase(sku, payload, requestCode, key));
		}
	}

	public void dispose() {
		disposed = true;
	}
}
