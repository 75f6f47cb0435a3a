package com.z28j.mango.view;

import com.b.a.b.f.c;

/**
 * 一般的图片加载监听。
 */
public class PlainImageLoadingListener extends c {

    @SuppressWarnings("unused")
    public PlainImageLoadingListener() {
    }

}
