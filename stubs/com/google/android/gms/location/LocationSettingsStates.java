// Stand-in for Play services' LocationSettingsStates (play-services-location): the states a location
// settings resolution hands back in its result intent.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {

    private LocationSettingsStates() {
    }

    /**
     * Null, as for any result intent without states: this stand-in's resolution is the system's
     * location settings screen, which returns none.
     */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
