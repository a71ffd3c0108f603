/*
 * Checks that the billing listeners set a BillingFragment's owned flags from store answers.
 * Inventories and purchases are handed over with a BillingResult of code 0 or 6. The five skin
 * flags are then read through owned in a fixed order.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingListenersTest {
    /**
     * The listeners accept code 0; every failing answer below uses 6.
     */
    private static final BillingResult OK = new BillingResult(0, "ok");
    private static final BillingResult FAILED = new BillingResult(6, "error");

    /**
     * Duplicate skus collapse in the set, so the Inventory holds each sku once.
     */
    private static Inventory owning(String... skus) {
        return new Inventory(new HashSet<String>(Arrays.asList(skus)));
    }

    /**
     * This order fixes what each position in the expected arrays means; ownsPremium is left out
     * and read directly.
     */
    private static boolean[] owned(BillingFragment fragment) {
        return new boolean[] {fragment.ownsBlue, fragment.ownsOrange, fragment.ownsAirplane,
                fragment.ownsShip, fragment.ownsWalker};
    }

    @Test
    public void inventoryGivesEachSkuItsSkinAndPremiumAllOfThem() {
        BillingFragment fragment = new BillingFragment();
        new FragmentQueryInventoryListener(fragment).onQueryInventoryFinished(OK,
                owning(BillingFragment.SKU_SHIP));
        assertTrue(Arrays.equals(new boolean[] {false, false, false, true, false}, owned(fragment)));

        new FragmentQueryInventoryListener(fragment).onQueryInventoryFinished(OK,
                owning(BillingFragment.SKU_PREMIUM));
        assertTrue(Arrays.equals(new boolean[] {true, true, true, true, true}, owned(fragment)));

        // A fresh fragment, so flags set above cannot hide what the failed answer does.
        BillingFragment failed = new BillingFragment();
        new FragmentQueryInventoryListener(failed).onQueryInventoryFinished(FAILED,
                owning(BillingFragment.SKU_PREMIUM));
        assertFalse(failed.ownsPremium || failed.ownsBlue);
    }

    @Test
    public void purchaseOwnsOnlyWhenKeyPayloadAndRequestCodeMatch() {
        String key = KeyHolder.getDecodedKey();
        BillingFragment fragment = new BillingFragment();
        fragment.payload = "payload";
        fragment.requestCode = 1234;
        PurchaseCompletedListener listener = new FragmentPurchaseCompletedListener(fragment);

        // Each of these four calls breaks one condition: in turn the key, the payload, the request
        // code and the result code.
        listener.onPurchaseCompleted(OK, new Purchase(BillingFragment.SKU_BLUE, "payload", 1234, "other"));
        listener.onPurchaseCompleted(OK, new Purchase(BillingFragment.SKU_BLUE, "other", 1234, key));
        listener.onPurchaseCompleted(OK, new Purchase(BillingFragment.SKU_BLUE, "payload", 99, key));
        listener.onPurchaseCompleted(FAILED, new Purchase(BillingFragment.SKU_BLUE, "payload", 1234, key));
        assertFalse(fragment.ownsBlue);

        listener.onPurchaseCompleted(OK, new Purchase(BillingFragment.SKU_BLUE, "payload", 1234, key));
        assertTrue(Arrays.equals(new boolean[] {true, false, false, false, false}, owned(fragment)));
    }
}
