// Stands in for com.revenuecat.purchases.EntitlementInfos: all of a customer's entitlements by id.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EntitlementInfos {
	private final Map<String, EntitlementInfo> all;

	public EntitlementInfos(Map<String, EntitlementInfo> all) {
		this.all = Collections.unmodifiableMap(new LinkedHashMap<>(all));
	}

	public Map<String, EntitlementInfo> getAll() {
		return all;
	}

	/** The active ones. */
	public Map<String, EntitlementInfo> getActive() {
		Map<String, EntitlementInfo> active = new LinkedHashMap<>();
		for (Map.Entry<String, EntitlementInfo> entry : all.entrySet()) {
			if (entry.getValue().isActive()) {
				active.put(entry.getKey(), entry.getValue());
			}
		}
		return Collections.unmodifiableMap(active);
	}

	public EntitlementInfo get(String identifier) {
		return all.get(identifier);
	}
}
