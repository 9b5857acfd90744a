// Stand-in for Play services' LocationSettingsStatusCodes (play-services-location): the status code
// of a location settings check that needs the user to turn location on.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes {

    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;
}
