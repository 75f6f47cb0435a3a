/*
 * Page model whose constructor fixes its type to TYPE_LIST, matching getRealModel's mapping.
 */
package com.z28j.magsite.reactmodel;

public class ListReactPageModel extends BaseReactPageModel {
    public ListReactPageModel() {
        super();
        this.type = TYPE_LIST;
    }
}
