package com.raltevex.support.usual

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.raltevex.support.AppDriver
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.util.SavedData
import com.raltevex.updateapputils.ui.UpdateAppActivity
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Steps the usual-area tests need beyond AppDriver: the keyboard's search key, a touch on a compound drawable,
// a tap on a link inside a text, and the host's parts AppDriver leaves out (the system permission dialog, and
// running the app without starting the intents it sends outside itself).

/**
 * blankj's Utils keeps the first application it sees, and with it the screens of an earlier test; on a device the
 * library's file provider hands it the application at each process start, here every test is a new process.
 */
abstract class UsualTest {
    @Before
    fun newProcess() = Utils.init(RuntimeEnvironment.getApplication())
}

/** Launches a later run (guide and agreement seen before) and turns down the update that the stand-in offers. */
internal fun laterRun(): AppDriver {
    SavedData.instance.hasShowGuid = true
    SavedData.instance.hasShowAgreement = true
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    return AppDriver().launch().until { it.top is UpdateAppActivity }.click("btn_update_cancel").until { it.top is MainActivity }
}

/** Types [text] into the input [key] and presses the keyboard's search key. */
internal fun AppDriver.search(key: String, text: String): AppDriver {
    type(key, text)
    (view(key) as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    return settle(800)
}

/** Touches the left (or right) end of [key], where its compound drawable sits. */
internal fun AppDriver.touchDrawable(key: String, right: Boolean = false): AppDriver {
    val v = reach(key)
    val x = if (right) v.width - 1f else 1f
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 1f, 0))
    return settle(300)
}

/** Taps the link [link] inside the text of [key]. */
internal fun AppDriver.clickLink(key: String, link: String): AppDriver {
    val tv = view(key) as TextView
    val text = tv.text as Spanned
    val start = text.indexOf(link)
    text.getSpans(start, start + link.length, ClickableSpan::class.java).first().onClick(tv)
    return settle()
}

/** The texts of the items that the list [key] shows. */
internal fun AppDriver.items(key: String): List<String> = (view(key) as RecyclerView).let { rv ->
    (0 until rv.childCount).map { (rv.getChildAt(it) as? TextView)?.text?.toString() ?: "" }
}

/** Runs the main looper and background work, without starting activities, until [cond] holds. */
internal fun idleUntil(ms: Long = 8000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Answers [activity]'s next runtime-permission request as the system dialog does. */
internal fun answerPermissions(activity: Activity, grant: Boolean) {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    idleUntil { app.peekNextStartedActivityForResult()?.intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
    val request = app.nextStartedActivityForResult.intent
    val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    val results = IntArray(names.size) { if (grant) 0 else -1 }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    shadowOf(Looper.getMainLooper()).idle()
}
