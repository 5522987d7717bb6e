package com.selrelix.library.controller;

import android.location.Address;

/**
 * Casts the untyped result to Address and forwards it to complete(Address); any other type throws
 * ClassCastException.
 */
public final class GoogleGeocoder$GoogleGeocoderComplete$_CC {
    public static void $default$complete(GoogleGeocoder.GoogleGeocoderComplete $this, Object object) {
        $this.complete((Address) object);
    }
}
