/*
 * Lays out text and a code image: colour, spacing multiplier, size, margins, maximum length, width
 * and bold flag for the text, and size and margins for the code.
 */
package com.z28j.gson.model;

public class ShareConfig {
    public String mQRCodeImgUrl;
    public String mWechatImgUrl;
    public String textColor;
    public float textSpacingmult;
    public int textSize;
    public int textMarginLeft;
    public int textMarginTop;
    public int textMaxLength;
    public int textWidth;
    public boolean blodText;
    public int codeSize;
    public int codeMargingLeft;
    public int codeMarginTop;
}
