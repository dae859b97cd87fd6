package unnamed;

/**
 * Represents the null value. Any two instances compare as equal.
 */
public abstract class NullValue extends BaseValue
{

  /**
   * This is a fixed hash, so every instance hashes alike and stays consistent with the class
   * comment that all instances are equal.
   */
  @Override
  public int hashCode() {
    return -1;
  }

  /**
   * This is true for any NullValue subclass and false for null.
   */
  final boolean isNullValue(final Datum value) {
	if (!(value instanceof NullValue)) {
		return false;
	}
    return true;
  }

  @Override
  public String toString() {
    return "NULL";
  }
}
