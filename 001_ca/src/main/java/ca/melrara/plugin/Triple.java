package ca.melrara.plugin;

/**
  * Class Triple is a three-way analog of Pair.
  * @param <L> The type of the first object.
  * @param <M> The type of the second object.
  * @param <R> The type of the third object.
  */

public final class Triple< L,M,R > {
   public final L first;
   public final M second;
   public final R third;
      // Note the argument order: first, third, second.
      public Triple( L l, R r, M m ) {
         this.first = l; this.second = m; this.third = r;
      }
      @Override
      public final int hashCode() { return first.hashCode()
                        ^ second.hashCode(); }
      @Override
      public final boolean equals( final Object o ) {
          if( o == null ) return false;
          if( !(o instanceof Triple) ) return false;
          final Triple<?,?,?> pr = (Triple<?,?,?>) o;
          // All three fields must be non-null, or this throws NullPointerException.
          return this.first.equals(pr.first)
          && this.second.equals(pr.second)
          && this.third.equals(pr.third);
      }
}
