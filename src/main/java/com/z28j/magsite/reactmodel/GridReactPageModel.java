/*
 * Page model whose constructor fixes its type to TYPE_GRID, the type getRealModel maps to this
 * class.
 */
package com.z28j.magsite.reactmodel;

public class GridReactPageModel extends BaseReactPageModel {
    public GridReactPageModel() {
        super();
        this.type = TYPE_GRID;
    }
}
