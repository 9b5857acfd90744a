/*
 * Declares ID_NOT_FOUND, a public compile-time string constant.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

const val ID_NOT_FOUND = "NOT_FOUND"
