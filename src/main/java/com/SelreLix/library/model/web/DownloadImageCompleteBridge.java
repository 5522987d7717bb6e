/*
 * Hands an untyped result to the typed Boolean callback of DownloadImage; null passes the cast and
 * reaches complete as null.
 */
package com.selrelix.library.model.web;

public final class DownloadImageCompleteBridge {
    /**
     * Casts an untyped result to Boolean, so any other object throws ClassCastException.
     */
    public static void complete(DownloadImage.DownloadImageComplete downloadImageComplete, Object object) {
        downloadImageComplete.complete((Boolean) object);
    }
}
