// Stands in for com.google.firebase.components.ComponentContainer: where a component factory
// looks up the components it depends on.
package components;

import java.util.Set;

public interface ComponentContainer {
	<T> Set<T> setOf(Class<T> type);
}
