/*
 * Host-side callbacks that BaseDockerSlot invokes for page requests: it posts each UI-affecting
 * call through postToUiThread and uses getCacheKey to scope private cache reads and writes in
 * PrefsStore.
 */
package com.z28j.magsite.pagedocker.api;

import com.z28j.magsite.pagedocker.model.EventModel;
import com.z28j.magsite.pagedocker.model.ReadyModel;

public abstract class DockerApi {
    public abstract String getCacheKey();

    public abstract void onDomContentLoaded();

    public abstract void onReady(ReadyModel readyModel);

    public abstract void postToUiThread(Runnable runnable);

    public abstract void setFullScreen(boolean enable);

    public abstract void setTitle(String title);

    public abstract void showToast(String toast);

    public abstract void subscribeEvent(EventModel eventModel);

    public abstract void unsubscribeAll();

    public abstract void unsubscribeEvent(EventModel eventModel);
}
