/*
 * Lets code that holds only an Object result call the typed File callback; a null object also
 * passes the cast and reaches complete as null.
 */
package com.selrelix.library.controller;

import java.io.File;

/**
 * Casts the untyped result to File and forwards it to complete(File); any other type throws
 * ClassCastException.
 */
public final class ImageCaptureCompleteBridge {
    public static void complete(ImageCapture.ImageCaptureComplete callback, Object object) {
        callback.complete((File) object);
    }
}
