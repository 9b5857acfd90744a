/*
 * Gets the device's latitude and longitude for callers through callbacks.
 * checkCurrentLocationPermission calls back at once when fine and coarse access are both held, and
 * otherwise asks Dexter to request them. getCurrentLocation reads the fused provider's last known
 * fix. When that fix is null it falls back to a single update from SingleShotLocationProvider, and
 * errors reach onFail. getCurrentLocation performs no permission check of its own, so the
 * permission step comes first.
 */
package com.ralmetor.archisnapper5.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlin.jvm.JvmStatic

object LocationUtils {

    private var isGPSEnabled = false
    private var isNetworkEnabled = false

    @JvmStatic
    fun checkCurrentLocationPermission(
            activity: Activity,
            onPermissionGranted: () -> Unit,
            onPermissionDenied: () -> Unit
    ) {
        // Both permissions must already be held to skip the request; if only one is held, Dexter
        // is still asked for both.
        if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionGranted()
        } else {
            Dexter.withActivity(activity)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .withListener(object : MultiplePermissionsListener {
                        // A null report turns the safe call into null, which isNullOrEmpty treats
                        // as empty, so the user is treated as having denied; one granted entry,
                        // such as coarse only, is enough for onPermissionGranted.
                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            // Approximate location alone is enough for a location.
                            if (report?.grantedPermissionResponses.isNullOrEmpty()) {
                                onPermissionDenied()
                            } else {
                                onPermissionGranted()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                                permissions: MutableList<PermissionRequest>?,
                                token: PermissionToken?
                        ) {
                            // Continues the system request; the user's answer arrives in
                            // onPermissionsChecked.
                            token?.continuePermissionRequest()
                        }
                    }).check()
        }
    }

    @JvmStatic
    fun getCurrentLocation(
            activity: Activity,
            onSuccess: (latitude: Double, longitude: Double) -> Unit,
            onFail: (err: Throwable) -> Unit
    ) {
        // The client is fetched anew on each call; nothing is kept in the object between requests.
        val fusedLocationProviderClient: FusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(activity)
        // lastLocation can complete successfully with a null location when no cached fix exists,
        // which is why the success path has its own fallback rather than relying on the failure
        // listener.
        fusedLocationProviderClient
                .lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            onSuccess(location.latitude, location.longitude)
                        } else {
                            getCurrentGsmLocation(
                                    activity,
                                    onSuccess,
                                    onFail
                            )
                        }
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(err: Exception) {
                        onFail(err)
                    }
                })
    }

    /**
     * Adapts SingleShotLocationProvider's three callbacks onto the same onSuccess and onFail pair
     * used by getCurrentLocation.
     */
    @JvmStatic
    private fun getCurrentGsmLocation(
            activity: Activity,
            onSuccess: (latitude: Double, longitude: Double) -> Unit,
            onFail: (err: Throwable) -> Unit
    ) {
        SingleShotLocationProvider.requestSingleUpdate(
                activity,
                object : SingleShotLocationProvider.LocationCallback {
                    override fun onNewLocationAvailable(location: SingleShotLocationProvider.GPSCoordinates?) {
                        // A null coordinate object is reported as a generic Exception, not as
                        // NeedGpsError.
                        if (location == null) {
                            onFail(Exception("Location detect error"))
                        } else {
                            onSuccess(location.latitude.toDouble(), location.longitude.toDouble())
                        }
                    }

                    // NeedGpsError is passed through unchanged, so a caller can tell a missing-GPS
                    // failure apart by its type.
                    override fun onErrorLocationAvailable(error: NeedGpsError) {
                        onFail(error)
                    }

                    // text may be null, in which case the Exception carries a null message.
                    override fun onErrorLocation(text: String?) {
                        onFail(Exception(text))
                    }

                }
        )
    }

}
