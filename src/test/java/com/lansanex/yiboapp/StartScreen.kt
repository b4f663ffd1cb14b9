/*
 * Opens one activity from the command line and records what it shows. The activity is looked up by
 * name among those the package declares, and its extras are parsed from a system property. After
 * TestApp.waitIdle, the shown texts go to a text file and a PNG of the decor view to the -Dshot
 * path. NATIVE graphics mode is what lets the drawing produce real pixels in the saved picture.
 */
package com.lansanex.yiboapp

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import com.lansanex.yiboapp.TestApp.Companion.textViews
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README), not part of the test run: starts -Dactivity=Name with
 * -Dextras=key=value,key:long=value against the stand-in, waits for its requests, prints the
 * texts of the visible views to target/screen.txt and saves a picture of the screen to -Dshot
 * (target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("activity", "CommunityPostActivity")
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // A short name matches by its dotted suffix, so both the full class name and the simple
        // one work. first throws when no declared activity matches.
        val info = activities.first { it.name == name || it.name.endsWith(".$name") }
        val intent = Intent(app, Class.forName(info.name))
        // Each comma-separated entry is split at its first '=' only, so values may contain further
        // '=' but no commas. Entries without '=' are dropped. For example id:long=42 is put as the
        // Long 42 under id, and name=x as the String "x".
        System.getProperty("extras", "").split(",").filter { "=" in it }.forEach {
            val (key, value) = it.split("=", limit = 2)
            if (key.endsWith(":long")) intent.putExtra(key.removeSuffix(":long"), value.toLong()) else intent.putExtra(key, value)
        }
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<android.app.Activity>, intent).setup().get()
        TestApp.waitIdle()
        val root = activity.window.decorView
        val report = StringBuilder("== ${info.name} (server ${TestApp.serverUrl})\n")
        root.textViews().filter { it.isShown && it.text.isNotBlank() }.forEach { report.append(it.text).append('\n') }
        // Before layout a view can report a size of zero, and createBitmap rejects a zero width or
        // height, so each side is at least one pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val shot = File(System.getProperty("shot", "target/screen.png"))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/screen.txt").writeText("$report== screen saved to ${shot.absolutePath}\n")
    }
}
