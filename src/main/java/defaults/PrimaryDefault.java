package defaults;

/**
 * The first of the two default instances LoggerFactory creates when it loads; it holds no state.
 */
public final class PrimaryDefault {
}
