/*
 * Writes each message to the Timber info log and also passes it to ApiHelperImpl.logEvent.
 */
package com.ralmetor.archisnapper5.helpers;

import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;

import timber.log.Timber;

@Deprecated
public class Logger {
    public static void log(String logMessage) {
        Timber.i(logMessage);
        ApiHelperImpl.logEvent(logMessage);
    }
}
