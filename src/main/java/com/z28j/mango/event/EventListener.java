package com.z28j.mango.event;

/**
 * Base for EventBus listeners. A disabled listener is never called again and is dropped by the
 * bus.
 */
public abstract class EventListener {

  private boolean enabled = true;
  private boolean suspended = false;

  public void disable() {
    this.enabled = false;
  }

  public abstract void onEvent(String name, Object value);

  public void resume() {
    this.suspended = false;
  }

  // Returns false once the listener is disabled, so the bus can drop it.
  protected boolean deliver(String name, Object value) {
    if (enabled && !suspended) {
      onEvent(name, value);
    }
    return enabled;
  }

}
