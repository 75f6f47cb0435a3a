/*
 * Set holder whose add and remove copy the current items, change the copy and swap it in, and
 * whose clear swaps in an empty set. As a result, a set returned earlier by getItems is never
 * altered by these methods.
 */
package com.z28j.mango.event;

import java.util.HashSet;
import java.util.Set;

public class CopyOnWriteSet<T> implements ItemSet<T> {
  private Set<T> items = new HashSet<>();
  @Override
  public Set<T> getItems() {
    return items;
  }

  private Set<T> copyItems() {
    Set<T> items2 = new HashSet<>();
    items2.addAll(items);
    return items2;
  }

  @Override
  public void addItem(T item) {
    Set<T> items2 = copyItems();
    items2.add(item);
    items = items2;
  }

  @Override
  public void clear() {
    items = new HashSet<>();
  }

  @Override
  public void removeItem(T item) {
    Set<T> items2 = copyItems();
    items2.remove(item);
    items = items2;
  }

}
