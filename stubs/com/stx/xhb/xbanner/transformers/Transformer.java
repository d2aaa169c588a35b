/*
 * Stand-in for the XBanner library (com.github.xiaohaibin:XBanner), no part of the app.
 * The page-change effects of the stand-in XBanner that the app uses.
 */
package com.stx.xhb.xbanner.transformers;

/**
 * The library's Transformer enum has many more effects, such as Alpha and Zoom.
 */
public enum Transformer {
    /** The new page replaces the old one at once. */
    Default,
    /** The pages turn like the faces of a cube over the page-change duration. */
    Cube
}
