package pooling;

/**
 * Selects pooled items.
 */
public interface ItemFilter {
    boolean accept(Object item);
}
