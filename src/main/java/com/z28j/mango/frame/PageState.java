/*
 * Holds a mutable integer page state value that starts at 0.
 */
package com.z28j.mango.frame;

public class PageState {
	public int value = 0;
}
