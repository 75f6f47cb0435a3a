/*
 * Payload holding a single event string, null until one is set.
 */
package com.z28j.magsite.pagedocker.model;

public class EventModel {
    public String event = null;
}
