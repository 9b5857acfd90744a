package com.ralmetor.archisnapper5.data

import java.text.SimpleDateFormat

/**
 * The format of the stored updated_since values: the same UTC format as the other sync dates.
 * A new instance on each read, as SimpleDateFormat is not thread-safe.
 */
val syncDateFormat: SimpleDateFormat
    get() = AppConstants.getSyncDateFormat()
