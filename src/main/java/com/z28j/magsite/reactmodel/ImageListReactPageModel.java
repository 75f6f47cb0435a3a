/*
 * Page model whose constructor fixes its type to TYPE_IMAGE_LIST, matching getRealModel's mapping.
 */
package com.z28j.magsite.reactmodel;

public class ImageListReactPageModel extends BaseReactPageModel {
    public ImageListReactPageModel() {
        super();
        this.type = TYPE_IMAGE_LIST;
    }
}
