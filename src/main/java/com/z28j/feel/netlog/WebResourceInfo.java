/*
 * Serializable record of one reported page resource, with all fields as strings.
 */
package com.z28j.feel.netlog;

import java.io.Serializable;

public class WebResourceInfo implements Serializable {

    public String type;

    public String src;

    public String width;

    public String height;

    public String alt;
}
