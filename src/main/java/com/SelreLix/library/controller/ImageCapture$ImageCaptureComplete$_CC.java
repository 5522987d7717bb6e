package com.selrelix.library.controller;

import java.io.File;

/**
 * Casts the untyped result to File and forwards it to complete(File); any other type throws
 * ClassCastException.
 */
public final class ImageCapture$ImageCaptureComplete$_CC {
    public static void $default$complete(ImageCapture.ImageCaptureComplete $this, Object object) {
        $this.complete((File) object);
    }
}
