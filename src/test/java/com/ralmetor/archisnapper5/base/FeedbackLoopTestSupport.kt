package com.ralmetor.archisnapper5.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.stubserver.LocalServer
import com.ralmetor.stubserver.StubServer
import io.realm.Realm

/**
 * A user logged in the way the login screen leaves one, against the test's server replacement,
 * with an empty local store.
 */
object FeedbackLoopTestSupport {
    lateinit var server: StubServer

    fun logIn(local: LocalServer) {
        server = local.server
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.deleteAll() } }
        ManagerSharedPreferences.setToken("tok-inspector-7f3a")
        ManagerSharedPreferences.setUserId(7)
        ManagerSharedPreferences.setUserName("Ines Inspector")
        ManagerSharedPreferences.setUserEmail("inspector@example.com")
    }

    /** Lays a list out so its rows exist as child views. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Server-side feedback item by its id (the server replacement's stored JSON). */
    fun serverItem(id: Long) = server.db().withArray("feedback_items").first { it.path("id").asLong() == id } as ObjectNode

    /** Runs the main looper and waits for the app's background work until the condition holds. */
    fun waitUntil(condition: () -> Boolean) = LocalServer.await { condition() }
}
