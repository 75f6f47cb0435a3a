/*
 * Page model whose constructor fixes its type to TYPE_WEB, matching getRealModel's mapping.
 */
package com.z28j.magsite.reactmodel;

public class WebReactPageModel extends BaseReactPageModel {
    public WebReactPageModel() {
        super();
        this.type = TYPE_WEB;
    }
}
