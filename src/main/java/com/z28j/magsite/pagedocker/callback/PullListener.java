/*
 * Sets up the top and end pull controls; the slots turn the page's enable string into a boolean
 * with parseEnable before calling.
 */
package com.z28j.magsite.pagedocker.callback;

public interface PullListener {
    void setEndPull(boolean enable, String text, String releaseText, String loadingText);

    void setTopPull(boolean enable, String text, String releaseText, String loadingText);
}
