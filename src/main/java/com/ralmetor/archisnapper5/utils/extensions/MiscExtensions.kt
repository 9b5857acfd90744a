package com.ralmetor.archisnapper5.utils.extensions

/**
 * Plain-function forms of the isNullOrEmpty extensions, as NoteKActivity calls them
 * (isNullOrEmpty(x) rather than x.isNullOrEmpty()).
 */
fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

fun isNullOrEmpty(value: Collection<*>?): Boolean = value.isNullOrEmpty()
