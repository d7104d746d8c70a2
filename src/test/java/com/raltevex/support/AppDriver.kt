package com.raltevex.support

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.stubserver.StubServer
import com.raltevex.support.model.UsualModel
import com.raltevex.support.ui.usual.SplashActivity
import com.raltevex.support.util.SavedData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Plays Android's part for the app under Robolectric: starts the backend stand-in and points the app at it,
 * launches the launcher activity, starts the activities the app asks for (with their results), and reads the
 * screen back as text. Used by the tests and by the README's start (AppStart).
 */
class AppDriver {
    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int)

    private val stack = mutableListOf<Entry>()

    val top: Activity get() = stack.last().controller.get()

    /** Intents the app handed to the system (installer, settings, permission dialog, browser): shown, not started. */
    val systemIntents = mutableListOf<Intent>()

    init {
        port
        // the utilcode library's manifest provider, which Android's merged manifest would start, binds it to the app
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        // FileProvider keeps its folders in a static map, which Robolectric carries over from the test before, whose
        // folders were others
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Starts the launcher activity as a fresh launch does and lets the app settle on the screen it opens. */
    fun launch(settleMs: Long = 1500): AppDriver {
        start(Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java), null, -1)
        return settle(settleMs)
    }

    /** Starts [cls] as if another screen had started it. */
    fun open(cls: Class<out Activity>, intent: Intent = Intent(), settleMs: Long = 1200): AppDriver {
        start(intent.setClass(RuntimeEnvironment.getApplication(), cls), null, -1)
        return settle(settleMs)
    }

    private fun start(intent: Intent, caller: Activity?, requestCode: Int) {
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            close()
        } else if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && stack.any { it.controller.get().javaClass.name == intent.component?.className }) {
            while (top.javaClass.name != intent.component?.className) top.finish().also { popFinished() }
            stack.last().controller.newIntent(intent).resume()
            return
        }
        stack.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Android reports the end of the enter transition, which Robolectric doesn't play
        controller.get().onEnterAnimationComplete()
        stack.add(Entry(controller, caller, requestCode))
        if (stack.size > 1) stack[stack.size - 2].controller.stop()
    }

    /** Closes every open screen, as the end of the app's process does. */
    fun close(): AppDriver {
        stack.reversed().forEach { it.controller.get().finish() }
        popFinished()
        return this
    }

    private fun popFinished(): Boolean {
        var changed = false
        while (stack.isNotEmpty()) {
            val gone = stack.filter { it.controller.get().isFinishing || it.controller.get().isDestroyed }
            if (gone.isEmpty()) break
            changed = true
            for (e in gone) {
                val wasTop = e === stack.last()
                val a = e.controller.get()
                stack.remove(e)
                if (!a.isDestroyed) e.controller.pause().stop().destroy()
                if (e.requestCode >= 0 && e.caller != null && !e.caller.isFinishing) {
                    val s = shadowOf(a)
                    shadowOf(e.caller).receiveResult(a.intent, s.resultCode, s.resultIntent)
                }
                if (wasTop) stack.lastOrNull()?.controller?.restart()?.resume()
            }
        }
        return changed
    }

    /** Runs the main looper and the app's background work for [ms] of time, starting the activities it asks for. */
    fun settle(ms: Long = 1200): AppDriver {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Robolectric draws no frames: run the scrolling that drawing would (pagers turning to their page)
            if (stack.isNotEmpty()) allViews().toList().forEach(View::computeScroll)
            Thread.sleep(20)
            var next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult
            while (next != null) {
                if (next.intent.component?.packageName != RuntimeEnvironment.getApplication().packageName) systemIntents.add(next.intent)
                else start(next.intent, stack.lastOrNull()?.controller?.get(), next.requestCode)
                next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult
            }
            popFinished()
        } while (System.currentTimeMillis() < end)
        return this
    }

    /** Settles until [cond] holds, or fails after [ms]. */
    fun until(ms: Long = 8000, what: String = "condition", cond: (AppDriver) -> Boolean): AppDriver {
        val end = System.currentTimeMillis() + ms
        while (!cond(this)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what on ${top.javaClass.simpleName}:\n${dump()}" }
            settle(60)
        }
        return this
    }

    private fun roots(): List<View> {
        val list = mutableListOf<View>(top.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it) === top }.forEach { d -> d.window?.decorView?.let(list::add) }
        return list
    }

    private fun owner(d: Dialog): Activity? {
        var c = d.context
        while (c is android.content.ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private fun allViews() = roots().asReversed().asSequence().flatMap { it.all() }

    /** The view with resource id name [key], or else the shown view whose text is [key]; the newest dialog first, and
     *  views in the window before those of pages turned away (a tab's page keeps its views beside the window). */
    fun find(key: String): View? = allViews().sortedBy { !it.getGlobalVisibleRect(android.graphics.Rect()) }.let { views ->
        views.firstOrNull { it.idName() == key && it.resources.getResourcePackageName(it.id) == it.context.packageName }
            ?: views.firstOrNull { it.idName() == key }
            ?: views.firstOrNull { it is TextView && it.text?.toString()?.trim() == key }
    }

    fun view(key: String): View = find(key) ?: error("no view '$key' on ${top.javaClass.simpleName}:\n${dump()}")

    /** The view that a user touches: scrolled into the window as a user scrolls, and failing unless it lies whole inside. */
    fun reach(key: String): View {
        val v = view(key)
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        val r = android.graphics.Rect()
        check(v.getGlobalVisibleRect(r) && r.width() == v.width && r.height() == v.height) {
            "'$key' lies outside the window of ${top.javaClass.simpleName}:\n${dump()}"
        }
        return v
    }

    /** Clicks the view (or its nearest clickable ancestor) named by id or text. */
    fun click(key: String, settleMs: Long = 800): AppDriver {
        reach(key).clickNearest()
        return settle(settleMs)
    }

    /** A finger put down and lifted at the start of the view, where a text's leading icon is (a tick box drawn there). */
    fun touchStart(key: String): AppDriver {
        val v = reach(key)
        for (action in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            val e = android.view.MotionEvent.obtain(0, 0, action, v.paddingLeft + 1f, v.height / 2f, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
        return settle(300)
    }

    /** The user allows the app's runtime permissions when Android asks. */
    fun grant(vararg permissions: String): AppDriver {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        return this
    }

    fun type(key: String, text: String): AppDriver {
        (view(key) as EditText).setText(text)
        return settle(100)
    }

    /** Turns the ViewPager or ViewPager2 named by [key] to page [index], as a swipe does. */
    fun page(key: String, index: Int): AppDriver {
        when (val v = view(key)) {
            is androidx.viewpager.widget.ViewPager -> v.currentItem = index
            is androidx.viewpager2.widget.ViewPager2 -> v.currentItem = index
            else -> error("'$key' is not a pager")
        }
        return settle(300)
    }

    fun back(settleMs: Long = 800): AppDriver {
        top.onBackPressed()
        return settle(settleMs)
    }

    fun text(key: String): String = (view(key) as TextView).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** What the screen shows: the activity, its shown texts (id: text), lists with their items, dialog and toast. */
    fun dump(): String = buildString {
        append("== ").append(top.javaClass.simpleName).append('\n')
        roots().forEachIndexed { i, root ->
            if (i > 0) append("-- dialog\n")
            dumpView(root, "", this)
        }
        toast()?.let { append("-- toast: ").append(it).append('\n') }
        systemIntents.lastOrNull()?.let { append("-- to the system: ").append(it.action).append(' ').append(it.data ?: "").append('\n') }
    }

    private fun dumpView(v: View, indent: String, out: StringBuilder) {
        if (!v.isShown || !v.getGlobalVisibleRect(android.graphics.Rect())) return
        val id = v.idName()
        when {
            v is EditText -> out.append(indent).append(id).append(" [input] ").append(v.text.ifEmpty { v.hint ?: "" }).append('\n')
            v is CompoundButton -> out.append(indent).append(id).append(if (v.isChecked) " [x] " else " [ ] ").append(v.text).append('\n')
            v is TextView && !v.text.isNullOrBlank() -> out.append(indent).append(if (id.isEmpty()) "" else "$id: ").append(v.text.toString().replace('\n', ' ')).append('\n')
            v is RecyclerView -> out.append(indent).append(id).append(" [list, ").append(v.adapter?.itemCount ?: 0).append(" items]\n")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dumpView(v.getChildAt(i), if (v is RecyclerView) "$indent  " else indent, out)
    }

    companion object {
        /** Logs the seed user in through the app's own model, as LoginByPwdActivity does, for tests that start behind the gate. */
        fun login(phone: String = "13800138000", password: String = "abc123456") {
            port
            SavedData.instance.token = UsualModel().loginByPwd(phone, password).blockingFirst().data!!.token
        }

        /** The backend stand-in, started once on the loopback port that the app's settings name (pom: stub.port). */
        val port: Int by lazy {
            val port = System.getProperty("stub.port", "18765").toInt()
            try {
                StubServer.start(port)
            } catch (e: java.net.BindException) {
                port // already started by another sandbox of this JVM
            }
        }
    }
}

/** The view and the views inside it that are shown. */
internal fun View.all(): Sequence<View> = sequence {
    if (!isShown) return@sequence
    yield(this@all)
    if (this@all is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).all())
}

internal fun View.texts() = all().filterIsInstance<TextView>().map { it.text.toString() }.toList()

/** Clicks the nearest clickable view around the first shown view inside this one that [which] picks. */
internal fun View.clickOn(which: (View) -> Boolean) = all().first(which).clickNearest()

/** Clicks this view or its nearest clickable ancestor. */
internal fun View.clickNearest() {
    var v: View? = this
    while (v != null && !v.isClickable) v = v.parent as? View
    checkNotNull(v) { "no clickable view around $this" }.performClick()
}

/** The view's resource id name, or "" when it has none. */
internal fun View.idName() = if (id == View.NO_ID) "" else runCatching { resources.getResourceEntryName(id) }.getOrDefault("")
