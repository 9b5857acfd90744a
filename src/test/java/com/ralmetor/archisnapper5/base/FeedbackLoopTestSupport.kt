package com.ralmetor.archisnapper5.base

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.stubserver.StubServer
import io.realm.Realm
import org.robolectric.Shadows.shadowOf

/**
 * The server replacement, started once for the test JVM, with the app pointed at it and a user
 * logged in the way the login screen leaves one; the local store starts empty for each test.
 */
object FeedbackLoopTestSupport {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty(StubServer.HOST_PROPERTY, it.url()) }
    }

    fun logIn() {
        server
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
    fun serverItem(id: Long) = server.db().withArray("feedback_items").first { it.path("id").asLong() == id }

    /** Runs the main looper and waits for the app's background work until the condition holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
