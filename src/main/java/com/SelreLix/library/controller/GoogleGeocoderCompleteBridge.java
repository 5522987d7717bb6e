/*
 * Lets code that holds only an Object result call the typed Address callback; null passes the cast
 * and reaches complete as null.
 */
package com.selrelix.library.controller;

import android.location.Address;

/**
 * Casts the untyped result to Address and forwards it to complete(Address); any other type throws
 * ClassCastException.
 */
public final class GoogleGeocoderCompleteBridge {
    public static void complete(GoogleGeocoder.GoogleGeocoderComplete callback, Object object) {
        callback.complete((Address) object);
    }
}
