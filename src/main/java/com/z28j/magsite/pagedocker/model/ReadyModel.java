/*
 * Payload carrying a single numeric id, zero by default.
 */
package com.z28j.magsite.pagedocker.model;

public class ReadyModel {
    public long id = 0;
}
