/*
 * Receiver for ListDockerSlot that takes list page data through DataListener and pull settings
 * through PullListener.
 */
package com.z28j.magsite.pagedocker.api;

import com.z28j.magsite.pagedocker.callback.DataListener;
import com.z28j.magsite.pagedocker.callback.PullListener;
import com.z28j.magsite.pagedocker.model.ListPageData;

public abstract class ListDockerApi implements DataListener<ListPageData>, PullListener {
}
