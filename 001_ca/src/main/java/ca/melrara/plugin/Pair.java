package ca.melrara.plugin;

/**
 * Utility class to hold two related objects.
 * 
 * @param <L>
 *          left object.
 * @param <R>
 *          right object.
 */
public final class Pair<L, R> {

  /**
   * Left object.
   */
  public final L left;

  /**
   * Right object.
   * 
   * @see Pair#left
   */
  public final R right;

  /**
   * Assign members.
   */
  public Pair(L left, R right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Neither side may be null, since both are dereferenced here and in equals. Swapped pairs hash
   * alike because XOR is symmetric.
   */
  @Override
  public final int hashCode() {
    return (left.hashCode() ^ right.hashCode());
  }

  @Override
  public final boolean equals(Object o) {

    if (o == null) {
      return false;
    }
    // Type arguments play no part; only the left and right values are compared.
    if (!(o instanceof Pair<?, ?>)) {
      return false;
    }
    Pair<?, ?> p = (Pair<?, ?>) o;
    if (left.equals(p.left) && right.equals(p.right)) {
      return true;
    }
    return false;
  }
}
