package com.ralmetor.archisnapper5.data

import com.ralmetor.archisnapper5.utils.extensions.SERVER_INPUT_PATTERN
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The format of the stored updated_since values: UTC, as the other sync dates
 * (AppConstants.getSyncDateFormat()). A new instance on each read, as SimpleDateFormat is not
 * thread-safe.
 */
val syncDateFormat: SimpleDateFormat
    get() = SimpleDateFormat(SERVER_INPUT_PATTERN).apply { timeZone = TimeZone.getTimeZone("UTC") }
