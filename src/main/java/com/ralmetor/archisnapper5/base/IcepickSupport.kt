/*
 * Declares two generic calls, each taking any object and a non-null Bundle: one restores state
 * from the Bundle and one saves into it.
 */
package com.ralmetor.archisnapper5.base

import android.os.Bundle

interface IcepickSupport {
    fun <T> restoreInstanceState(t: T, savedInstanceState: Bundle)
    fun <T> saveInstanceState(t: T, savedInstanceState: Bundle)
}
