/*
 * Wires the app under test to a local server and gives the tests their shared helpers. onCreate
 * stores the server address in the "yibo" preferences before the app's own onCreate runs, then
 * blocks until the app's startup job ends. The companion's start, find, clickText and waitIdle
 * then open pages, look up views and let both requests and main-looper work settle before a test
 * reads the screen.
 */
package com.lansanex.yiboapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.network.RetrofitFactory
import com.lansanex.yiboapp.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app as the tests and the start command run it: its server address set to the stand-in
 * started in this process (or to -Dserver=URL), then the app's own start, awaited.
 */
class TestApp : YiboApplication() {
    override fun onCreate() {
        // commit writes synchronously, unlike apply, so the address is already stored when
        // super.onCreate runs.
        getSharedPreferences("yibo", MODE_PRIVATE).edit().putString("server_url", serverUrl).commit()
        super.onCreate()
        // Joining the app's startup job here means no test or page begins before that job has
        // finished.
        runBlocking { startup.join() }
    }

    companion object {
        /**
         * Started on first use, on a free port of 127.0.0.1. When -Dserver is set, serverUrl never
         * reads this property, so no server is started.
         */
        val server: StandInServer by lazy { StandInServer.start(0) }
        val serverUrl: String get() = System.getProperty("server") ?: server.url

        /** Starts [cls] with string [extras] as the app would, and waits for its requests. */
        fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, String>): T {
            val intent = Intent(RuntimeEnvironment.getApplication(), cls)
            extras.forEach { intent.putExtra(it.first, it.second) }
            // setup takes the activity through create, start and resume; waitIdle then lets the
            // requests it fired finish.
            return Robolectric.buildActivity(cls, intent).setup().get().also { waitIdle() }
        }

        /** Signs in as the login page does. */
        fun login(username: String, password: String = "123456") {
            val answer = runBlocking { RetrofitFactory.apiService.login("login", username, password) }
            YiboPreference.instance(null).apply { token = answer.accessToken; isGuest = answer.content == true }
        }

        fun <T : android.view.View> Activity.find(id: Int): T = findViewById<T>(id)!!

        /** This view and all below it, in order. */
        fun android.view.View.all(): List<android.view.View> = listOf(this) + ((this as? android.view.ViewGroup)
            ?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

        fun android.view.View.textViews() = all().filterIsInstance<android.widget.TextView>()

        fun android.view.View.clickText(text: String) {
            // When several views show the same text, the one latest in depth-first order is
            // clicked, for example a dialog button added after the page's own views.
            textViews().last { it.text.toString() == text }.performClick()
            waitIdle()
        }

        fun toast(): String? = ShadowToast.getTextOfLatestToast()

        fun nextActivity(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

        /** Runs the main looper until no request has been in flight for a while (10 s at most). */
        fun waitIdle() {
            // quiet counts consecutive 20 ms rounds with no running or queued OkHttp call; five in
            // a row, about 100 ms, end the wait. Any call seen resets it to zero, so a response
            // that starts another request keeps the loop going.
            var quiet = 0
            val until = System.currentTimeMillis() + 10_000
            while (quiet < 5 && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                val dispatcher = RetrofitFactory.client.dispatcher
                quiet = if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) quiet + 1 else 0
                Thread.sleep(20)
            }
            // One last idle runs main-thread work posted by the final response, and also runs when
            // the 10 s limit cut the loop short.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
