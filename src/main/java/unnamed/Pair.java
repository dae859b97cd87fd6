/*
 * Immutable holder of two int values.
 */
package unnamed;

final class Pair {

    public final int first;
    public final int second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
