// Stands in for com.revenuecat.purchases.PurchasesErrorCode, with the codes the app handles.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
	UnknownError(0, "Unknown error."),
	PurchaseCancelledError(1, "Purchase was cancelled."),
	StoreProblemError(2, "There was a problem with the store."),
	PurchaseNotAllowedError(3, "The device or user is not allowed to make the purchase."),
	PurchaseInvalidError(4, "One or more of the arguments provided are invalid."),
	ProductNotAvailableForPurchaseError(5, "The product is not available for purchase."),
	ProductAlreadyPurchasedError(6, "This product is already active for the user."),
	ReceiptAlreadyInUseError(7, "There is already another active subscriber using the same receipt."),
	NetworkError(10, "Error performing request."),
	InsufficientPermissionsError(14, "App does not have sufficient permissions to make purchases."),
	PaymentPendingError(15, "The payment is pending.");

	private final int code;
	private final String description;

	PurchasesErrorCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
