package unnamed;

/**
 * Root of the value types.
 */
public class Node {
}
