/*
 * Holds one mutable string set through setText; the class offers no getter.
 */
package com.app.feel.webview;

public class TextHolder {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
