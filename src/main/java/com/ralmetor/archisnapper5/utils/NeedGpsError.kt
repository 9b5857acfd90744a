/*
 * Throwable carrying only a message, passed on for missing-GPS failures.
 */
package com.ralmetor.archisnapper5.utils

class NeedGpsError(message: String) : Throwable(message)
