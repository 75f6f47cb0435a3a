/*
 * Callback pair that receives a page's stored result code and data when the page leaves and again
 * when it is restored.
 */
package com.z28j.mango.frame;

public abstract interface FragmentStateListener {

    void saveState(int requestCode, Object data);

    void restoreState(int requestCode, Object data);
}
