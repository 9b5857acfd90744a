// Stand-in for Play services' LocationSettingsResponse (play-services-location): the result of a
// location settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
