package com.mediatek.magt;

import java.lang.reflect.Array;
import java.util.ArrayList;

//
//  Trivial Implementation of Object Pool
//
public final class ObjectPool<T> extends ArrayList<T> {
  public final int       capacity;
  /**
   * Cached arrays are indexed by size, from 0 to capacity, so each size is allocated once.
   */
  public final T         cache[][];
  public T               [] current;
  public final Class<T>  type;

  /**
   * Returns null for a negative or out-of-range index, or when nothing is active yet.
   */
  public final T peekAt(final int index) {
    if (current != null && index >= 0 && index < current.length) {
      return current[index];
    }
    return null;
  }

  public final int reserve(int request) {
    // Clamps the request to capacity; for example, with capacity 8, a request of 20 gives 8
    // entries.
    int poolEntries = Math.min(request, capacity);
    try {
      // Look up the array cached for this size first
      T result[] = cache[poolEntries];
      if (result == null) {
        result = (T[]) Array.newInstance(type, poolEntries);
        cache[poolEntries] = result;
      }

      final T[] former = current;
      // Releases the old array only when the size changes; reusing the same cached array keeps its
      // objects in place.
      if (former != null && former != result) {
        current = null;

        // Move items from former active array back to the pool
        for (int i = 0; i < former.length; ++i) {
          if (former[i] != null) {
            // Add to pool
            add(former[i]);
            // Remove from active
            size();
            former[i] = null;
          }
        }
      }

      // Activate Object in given tree
      for (int i = 0; i < poolEntries; ++i) {
        if (result[i] == null) {
          // Try to get from pool
          T obj = null;
          final int lastIndex = size() - 1;
          if (0 < lastIndex) {
            obj = get(lastIndex);
            remove(lastIndex);
          }

          // Create new object
          if (obj == null) {
            // Requires T to have an accessible no-argument constructor; any failure falls through
            // to the catch and reserve returns 0.
            obj = type.newInstance();
          }

          // Activate Object in given tree
          result[i] = obj;
        }
      }
      current = result;

    } catch (final Exception e) {
      e.printStackTrace();
      poolEntries = 0;
    }
    return poolEntries;
  }

  //
  // construction
  //
  public ObjectPool(final int range, final Class<T> initType, final Class<T[]> initTree) {
    super(range << 1);

    // A range of 0 or less becomes 1, so the size index is always at least 0..1.
    capacity = (range > 0) ? range : 1;
    cache = (T[][]) Array.newInstance(initTree, capacity + 1);
    type = initType;
  }

}
