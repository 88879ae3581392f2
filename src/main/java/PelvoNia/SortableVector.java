package PelvoNia;

import java.util.Vector;

/**
 * A Vector that sorts its elements in place and tells where each element went.
 */
class SortableVector extends Vector {

  SortableVector( int initialCapacity ) {
    super( initialCapacity );
  }

  /**
   * Quicksorts the elements ascending by comp and returns map[old position] = new position.
   */
  int[] mappedQsort( Cmp comp ) {
    int n = size();
    // from[k] is the old position of the element now at k.
    int[] from = new int[n];
    for (int k=0; k<n; k++) from[k] = k;
    // An empty vector gives hi = -1, which returns at once, so the map comes back empty.
    qsort( 0, n-1, comp, from );
    int[] map = new int[n];
    // Example: [c, a, b] sorts to [a, b, c] with from = [1, 2, 0], so map = [2, 0, 1].
    for (int k=0; k<n; k++) map[from[k]] = k;
    return map;
  }

  private void qsort( int lo, int hi, Cmp comp, int[] from ) {
    if (lo >= hi) return;
    // The pivot is held as an object, not a position, so swaps that move it don't change what is
    // compared against.
    Object pivot = elementAt( (lo+hi)/2 );
    int i = lo;
    int j = hi;
    while (i <= j) {
      while (comp.cmp( elementAt(i), pivot ) < 0) i++;
      while (comp.cmp( elementAt(j), pivot ) > 0) j--;
      if (i <= j) {
        Object e = elementAt(i);
        setElementAt( elementAt(j), i );
        setElementAt( e, j );
        // from is swapped with the elements so each slot keeps the old position of what now sits
        // there.
        int f = from[i];
        from[i] = from[j];
        from[j] = f;
        i++;
        j--;
      }
    }
    qsort( lo, j, comp, from );
    qsort( i, hi, comp, from );
  }

}
