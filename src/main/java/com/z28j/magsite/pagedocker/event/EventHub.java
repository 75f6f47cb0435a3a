/*
 * Records which event names the page has subscribed to and keeps a FIFO EventQueue of payloads for
 * each event name. subscribe and unsubscribe ignore null models and empty event names. enqueue
 * creates queues lazily and does not consult the subscription set. Unsubscribing empties an
 * event's queue but leaves it in the map. Only enqueue is synchronized.
 */
package com.z28j.magsite.pagedocker.event;

import android.text.TextUtils;

import com.z28j.magsite.pagedocker.model.EventModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventHub {
    /**
     * Keyed by event name; entries are added only by enqueue and removed only by clearQueues.
     */
    private Map<String, EventQueue> queues = new HashMap();
    private Set<String> subscribedEvents = new HashSet();

    public void clearAll() {
        this.subscribedEvents.clear();
        clearQueues();
    }

    public void subscribe(EventModel eventModel) {
        if (eventModel != null && !TextUtils.isEmpty(eventModel.event)) {
            this.subscribedEvents.add(eventModel.event);
        }
    }

    /**
     * Example: two enqueue calls for "x" create the queue once and keep both payloads in arrival
     * order.
     */
    public synchronized void enqueue(String eventType, Object data) {
        EventQueue eventQueue = this.queues.get(eventType);
        if (eventQueue == null) {
            eventQueue = new EventQueue(eventType);
            this.queues.put(eventType, eventQueue);
        }
        eventQueue.offer(data);
    }

    public boolean isSubscribed(String eventType) {
        return this.subscribedEvents.contains(eventType);
    }

    public EventQueue getQueue(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return null;
        }
        return queues.get(eventType);
    }

    public void clearSubscriptions() {
        this.subscribedEvents.clear();
    }

    public void unsubscribe(EventModel eventModel) {
        if (eventModel != null && !TextUtils.isEmpty(eventModel.event)) {
            this.subscribedEvents.remove(eventModel.event);
            clearQueue(eventModel.event);
        }
    }

    public void clearQueues() {
        this.queues.clear();
    }

    public void clearQueue(String eventType) {
        if (!TextUtils.isEmpty(eventType)) {
            EventQueue eventQueue = getQueue(eventType);
            // getQueue returns null for a name that was never enqueued, so unsubscribing such an
            // event clears nothing here.
            if (!(eventQueue == null || eventQueue.eventType == null || eventQueue.items == null)) {
                eventQueue.items.clear();
            }
        }
    }
}
