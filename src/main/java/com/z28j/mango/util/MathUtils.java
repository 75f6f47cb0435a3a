/*
 * Truncates a float toward zero to the given number of decimal digits: it scales up, casts to int
 * and divides back, so truncate(3.14159f, 2) gives 3.14.
 */
package com.z28j.mango.util;

public class MathUtils {

    public static float truncate(float f, int digit) {
        float mask = (long) Math.pow(10, digit);
        int x = (int) (f * mask);
        return x / mask;
    }
}
