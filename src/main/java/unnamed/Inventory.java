/*
 * Keeps its own copy of the owned SKUs, so later changes to the set passed in do not affect
 * hasPurchase.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The SKUs the user owns.
 */
public class Inventory {
	private Set<String> purchasedSkus = new HashSet<String>();

	public Inventory(Set<String> purchasedSkus) {
		this.purchasedSkus.addAll(purchasedSkus);
	}

	public boolean hasPurchase(String sku) {
		return purchasedSkus.contains(sku);
	}
}
