// Stands in for a dependency provider (javax.inject.Provider / Dagger's Factory): get() gives the
// provided object.
package lookup;

public interface Lookup {
	Object get();
}
