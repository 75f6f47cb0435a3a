/*
 * Exposes one string constant, filled by decoding a Base64 literal once when the class is first
 * initialised.
 */
package com.z28j.common;

import com.z28j.mango.util.Base64Utils;

public class EncodedKeys {

    public static final String encodedKey = Base64Utils.decodeBase64("QUM6QjM6MUE6QkE6N0Y6MTE6OUM6QTk6QkE6Qjc6NUQ6REY6QzU6RDM6OTY6MTg6OTc6Njc6RkU6NDY=");
}
