// Stand-in for Play services' location API (com.google.android.gms:play-services-location), whose
// clients talk to the Google Play services app that this host lacks: LocationServices as the app
// calls it, handing out clients that answer from the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
