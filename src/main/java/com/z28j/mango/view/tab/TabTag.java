/*
 * An empty view-holder type, because tab views keep no per-view state.
 */
package com.z28j.mango.view.tab;

public class TabTag {
}
