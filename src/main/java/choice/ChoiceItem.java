package choice;

/**
 * An item a choice dialog can be offered; only tested for by type.
 */
public interface ChoiceItem {
}
