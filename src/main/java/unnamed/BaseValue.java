package unnamed;

/**
 * A value that compares by content.
 */
public abstract class BaseValue extends Datum {
}
