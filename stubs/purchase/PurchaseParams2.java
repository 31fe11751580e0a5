// Stands in for RevenueCat's internal description of a purchase query (the product type asked for).
package purchase;

public final class PurchaseParams2 {
	public final String productType;

	public PurchaseParams2(String productType) {
		this.productType = productType;
	}
}
