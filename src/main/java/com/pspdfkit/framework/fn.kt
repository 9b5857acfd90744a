@file:JvmName("fn")

package com.pspdfkit.framework

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Note: May only be called from the main thread.
 */
fun a(fragmentManager: FragmentManager, fragment: Fragment, fragmentTag: String, commitNow: Boolean): Boolean {
    gf.a("addFragment() may only be called from the main thread.")
    // When the fragment is already added nothing is committed and false is returned, so a repeated
    // call never adds it twice.
    if (!fragment.isAdded) {
        val fragmentTransaction = fragmentManager.beginTransaction().add(fragment, fragmentTag)
        // commitNow applies the add before returning; commit only schedules it for later.
        if (commitNow) {
            fragmentTransaction.commitNow()
        } else {
            fragmentTransaction.commit()
        }
        return true
    }
    return false
}

/**
 * Note: May only be called from the main thread.
 */
fun a(fragmentManager: FragmentManager, fragmentTag: String): Boolean {
    gf.a("removeFragment() may only be called from the main thread.")
    // An unknown tag returns false without starting a transaction.
    val fragment = fragmentManager.findFragmentByTag(fragmentTag) ?: return false
    return a(fragmentManager, fragment)
}

/**
 * Note: May only be called from the main thread.
 */
fun a(fragmentManager: FragmentManager, fragment: Fragment): Boolean {
    gf.a("removeFragment() may only be called from the main thread.")
    // Removal is always committed synchronously.
    fragmentManager.beginTransaction()
            .remove(fragment)
            .commitNow()
    return true
}
