/*
 * Process-wide event bus that maps event names to weakly held listeners. subscribe registers a
 * listener under a name, and publish or dispatch calls deliver on each live listener for that name
 * while holding the map's lock. Listeners that have been garbage collected or that report
 * themselves disabled are removed during dispatch.
 */
package com.z28j.mango.event;

import android.text.TextUtils;

import com.z28j.mango.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventBus {

  /**
   * A WeakReference compares by identity, so subscribing the same listener twice adds two entries
   * and it receives each event twice.
   */
  private Map<String, Set<WeakReference<EventListener>>> listenersByEvent =
      new HashMap<>();

  public static EventBus getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void publish(String name) {
    dispatch(name, null);
  }

  public void subscribe(String name, EventListener listener) {
    if (TextUtils.isEmpty(name) || null == listener) {
      return;
    }
    synchronized (listenersByEvent) {
      Set<WeakReference<EventListener>> listeners = listenersByEvent.get(name);
      if (null != listeners) {
        listeners.add(new WeakReference<>(listener));
      } else {
        listeners = new HashSet<>();
        listeners.add(new WeakReference<>(listener));
        listenersByEvent.put(name, listeners);
      }
    }
  }

  public void dispatch(String name, Object value) {
    if (TextUtils.isEmpty(name)) {
      return;
    }
    synchronized (listenersByEvent) {
      Set<WeakReference<EventListener>> listeners = listenersByEvent.get(name);
      if (null == listeners) {
        return;
      }
      // Iterates a copy so that entries can be removed from the live set inside the loop.
      for (WeakReference<EventListener> listenerRef : new ArrayList<>(listeners)) {
        if (null == listenerRef) {
          continue;
        }
        EventListener listener = listenerRef.get();
        if (null == listener) {
          listeners.remove(listenerRef);
          continue;
        }
        try {
          boolean alive = listener.deliver(name, value);
          if (!alive) {
            listenerRef.clear();
            listeners.remove(listenerRef);
          }
        } catch (Throwable tr) {
          // A throwing listener is logged and kept, and the remaining listeners still run.
          LogUtils.logException(tr);
        }
      }
    }
  }

  private static class InstanceHolder {
    public static final EventBus INSTANCE = new EventBus();
  }

}
