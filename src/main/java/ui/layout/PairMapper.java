package ui.layout;

/**
 * The helper the shared delegate holds; the delegate supports no operation that uses it.
 */
public final class PairMapper {
	public PairMapper() {
	}
}
