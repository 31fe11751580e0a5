// Stands in for com.google.firebase.components.ComponentFactory: builds one component.
package components;

public interface ComponentFactory<T> {
	T create(ComponentContainer container);
}
