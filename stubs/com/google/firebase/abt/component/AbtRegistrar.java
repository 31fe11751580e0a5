// Stands in for com.google.firebase.abt.component.AbtRegistrar (A/B testing). a(container) is its
// component factory; there are no experiments here, so it makes the empty experiment registry.
package com.google.firebase.abt.component;

import components.ComponentContainer;

import java.util.Collections;
import java.util.Map;

public final class AbtRegistrar {
	private AbtRegistrar() {
	}

	public static Object a(ComponentContainer container) {
		Map<String, Object> experimentsByOrigin = Collections.emptyMap();
		return experimentsByOrigin;
	}
}
