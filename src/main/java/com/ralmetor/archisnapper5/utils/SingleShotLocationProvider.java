/*
 * Gets one location fix and hands it to a three-method callback. requestSingleUpdate picks an
 * accuracy from the providers that are on, asks the LocationManager for a single update and
 * converts the resulting Location into a GPSCoordinates. A missing location permission shows up as
 * a SecurityException, whose message goes to onErrorLocation instead of the fix.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One location fix from the platform's LocationManager: the network provider when it is on, else
 * GPS; with both off the callback gets a NeedGpsError.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);

        void onErrorLocationAvailable(NeedGpsError error);

        void onErrorLocation(String text);
    }

    public static void requestSingleUpdate(final Context context, final LocationCallback callback) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Coarse accuracy is asked for when the network provider is on, so the manager may choose
        // it; fine accuracy is used when only GPS is on. With both off the method returns early
        // and makes no request.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        } else {
            callback.onErrorLocationAvailable(new NeedGpsError("Location services are off"));
            return;
        }
        try {
            // Passing the main looper makes the listener run on the main thread, whatever thread
            // called requestSingleUpdate.
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Only the message reaches the caller; the exception itself is not rethrown.
            callback.onErrorLocation(e.getMessage());
        }
    }

    public static class GPSCoordinates {
        public float longitude;
        public float latitude;

        public GPSCoordinates(double theLatitude, double theLongitude) {
            // Coordinates are narrowed to float, which near 50 degrees has steps of about 0.000004
            // degrees, so the last digits of a double position are lost.
            latitude = (float) theLatitude;
            longitude = (float) theLongitude;
        }
    }
}
