/*
 * Contract for a set of items that can be read, added to, removed from and cleared.
 */
package com.z28j.mango.event;

import java.util.Set;

public interface ItemSet<T> {
  Set<T> getItems();
  void addItem(T item);
  void clear();
  void removeItem(T item);
}
