/*
 * A mutable box holding one reference in a public, unsynchronized field.
 */
package holders;

public final class ValueHolder {
	public Object value;
}
