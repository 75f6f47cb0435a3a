/*
 * Holds one event name and its payloads in a LinkedList, so offer appends at the tail and items
 * come out oldest first.
 */
package com.z28j.magsite.pagedocker.event;

import java.util.LinkedList;
import java.util.Queue;

public class EventQueue {
    public String eventType;
    public Queue<Object> items = new LinkedList();

    public EventQueue(String eventType) {
        this.eventType = eventType;
    }

    public void offer(Object model) {
        this.items.offer(model);
    }
}
