/*
 * Callback for activity results, registered on SuperActivity by classes such as VideoCapture.
 */
package com.selrelix.library.controller;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(final int requestCode, final int resultCode,
                          final Intent data);
}
