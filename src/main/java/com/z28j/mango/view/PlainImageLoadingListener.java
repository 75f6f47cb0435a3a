/*
 * Image-loading listener that keeps every default callback of SimpleImageLoadingListener.
 */
package com.z28j.mango.view;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 一般的图片加载监听。
 */
public class PlainImageLoadingListener extends SimpleImageLoadingListener {

    @SuppressWarnings("unused")
    public PlainImageLoadingListener() {
    }

}
