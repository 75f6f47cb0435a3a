/*
 * Receiver for GridDockerSlot that takes grid page data through DataListener and pull settings
 * through PullListener.
 */
package com.z28j.magsite.pagedocker.api;

import com.z28j.magsite.pagedocker.callback.DataListener;
import com.z28j.magsite.pagedocker.callback.PullListener;
import com.z28j.magsite.pagedocker.model.GridPageData;

public abstract class GridDockerApi implements DataListener<GridPageData>, PullListener {
}
