// Stands in for com.revenuecat.purchases.Offering.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.List;

public final class Offering {
	public final String identifier;
	private final List<Package> availablePackages;

	public Offering(String identifier, List<Package> availablePackages) {
		this.identifier = identifier;
		this.availablePackages = Collections.unmodifiableList(availablePackages);
	}

	public List<Package> getAvailablePackages() {
		return availablePackages;
	}
}
