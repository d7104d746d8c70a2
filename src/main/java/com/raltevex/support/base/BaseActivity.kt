/*
 * Base activity that inflates each screen's layout, applies window and status bar settings, and
 * starts or finishes screens. onCreate looks up the layout resource for the concrete subclass
 * through CommonUtil.getLayoutRes, inflates it against the decor view, sets it as content and then
 * calls initView. A restored non-splash activity instead restarts the splash screen and returns
 * before any of that. Subclasses call config to apply orientation, immersive, full screen and
 * status bar text settings to the window, and configLoading to attach one LoadingService. The jump
 * helpers wrap activity starts so failures are only logged, and onDestroy clears the view
 * references and every pending handler callback.
 */
package com.raltevex.support.base

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.RomUtils
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.ext.log
import com.raltevex.support.inject.ScreenOrientation
import com.raltevex.support.loading.Loading
import com.raltevex.support.loading.LoadingService
import com.raltevex.support.ui.usual.SplashActivity
import com.raltevex.support.util.CommonUtil

abstract class BaseActivity : AppCompatActivity() {


    /**
     * Inflated root of the subclass layout. It stays null when onCreate takes the restore path and
     * is set back to null in onDestroy.
     */
    var mContentView: View? = null

    var parentView: ViewGroup? = null

    /**
     * The getter is renamed on the JVM because both it and getLoadingService() below would
     * otherwise compile to the same getLoadingService() signature.
     */
    @get:JvmName("loadingServiceValue")
    protected var loadingService: LoadingService? = null

    protected fun getLoadingService() = loadingService

    /**
     * Starts true and is set false only when setStatusBarTextColor runs below API 23 on a ROM none
     * of its vendor checks match.
     */
    var darkStatusEnable = true

    /**
     * Bound to the main looper. onDestroy removes everything posted here, so queued work never
     * outlives the activity.
     */
    val handler = Handler(Looper.getMainLooper())


    protected var delayLoadData = true

    /**
     * Integer division scales density to a 360-unit-wide screen. For example, width 1080 gives
     * targetDensity 3 and densityDpi 480, and width 720 gives 2 and 320. Widths under 360 give 0.
     * Application and activity metrics are both set so resources resolve the same way in either
     * context.
     */
    private fun setCustomDensity() {
        val appDisplayMetrics = this.applicationContext.resources.displayMetrics
        val targetDensity = appDisplayMetrics.widthPixels / 360

        appDisplayMetrics.density = targetDensity.toFloat()
        appDisplayMetrics.scaledDensity = targetDensity.toFloat()
        appDisplayMetrics.densityDpi = (160 * targetDensity).toFloat().toInt()

        val targetDensityDpi = appDisplayMetrics.densityDpi

        val activityDisplayMetrics = this.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity.toFloat()
        activityDisplayMetrics.scaledDensity = targetDensity.toFloat()
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the system is recreating this activity. Every screen except the
        // splash restarts through the splash, and returning here skips inflation and initView.
        if (savedInstanceState != null && this !is SplashActivity) {
            MyApp.startSplashActivity()
            return
        }


        parentView = this.window.decorView as ViewGroup

        // The decor view is passed as parent only so the root's layout params resolve.
        // attachToRoot is false because setContentView does the attaching.
        mContentView =
            layoutInflater.inflate(CommonUtil.getLayoutRes(this::class.java), parentView, false)
        setContentView(mContentView)
        initView()
    }

    abstract fun initView()

    /**
     * Registers at most once. If register returns null, block does not run and loadingService
     * stays null, so a later call can try again.
     */
    protected fun <V : View> configLoading(contentView: V, block: LoadingService.() -> Unit = {}) {
        if (loadingService == null) {
            loadingService = Loading.default.register(contentView)?.let {
                block(it)
                it
            }
        }
    }

    /**
     * Renamed because this extension and the two-argument overload above both compile to
     * configLoading(View, Function1) on the JVM.
     */
    @JvmName("configLoadingOf")
    protected fun View.configLoading(block: LoadingService.() -> Unit = {}) = configLoading(this, block)

    /**
     * Same once-only rule, but uses a caller-built Loading instead of Loading.default, and block
     * takes the service as a plain argument.
     */
    protected fun createAndConfigLoading(
        contentView: View,
        builder: Loading.Builder,
        block: (LoadingService) -> Unit = {}
    ) {
        if (loadingService == null) {
            loadingService = builder.build().register(contentView)?.let {
                block(it)
                it
            }
        }
    }

    /**
     * Each call starts from fresh defaults: portrait, immersive, light status bar text, not full
     * screen. Any field the block leaves unset falls back to its default, and the result goes
     * straight to the window.
     */
    internal fun config(block: Configuration.(Configuration) -> Unit) {
        val configuration = Configuration()
        configuration.block(configuration)
        setConfigParameter(configuration)
    }


    private fun setConfigParameter(configuration: Configuration) {
        // A failed orientation request is only logged, so the remaining window settings are still
        // applied.
        try {
            requestedOrientation = configuration.orientation
        } catch (e: Throwable) {
            log(e.message)
        }
        val window = this.window
        val decorView = this.window.decorView
        // On API 19 to 20 only the translucent status flag is available. On 21 and above, the
        // content is laid out behind a transparent status bar instead.
        if (configuration.immersive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {  //4.4到5.0使用这套方法
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //android 5.0以上
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val option =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }
        }
        if (configuration.fullScreen) {
            // This assignment replaces the whole visibility value, including the immersive flags
            // set above.
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT >= 28) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        // Runs last so the text color bit is added to or cleared from the final visibility flags
        // rather than being overwritten.
        if(configuration.darkFont){
            setStatusBarTextColor(true)
        }else{
            setStatusBarTextColor(false)
        }
    }


    /**
     * On API 23 and above, only the light status bar bit is toggled and the other visibility flags
     * are kept. Older versions fall back to the vendor-specific paths below.
     */
    private fun setStatusBarTextColor(isDark: Boolean) {
        //适配6.0的ui
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = this.window
            val decorView = window.decorView
            var vis = decorView.systemUiVisibility
            if (isDark) {
                vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR   //设置状态栏黑色字体
            } else {
                vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            decorView.systemUiVisibility = vis
        } else if (RomUtils.isMeizu()) {
            //适配flyme
            setFlymeUI(isDark)
        } else if (RomUtils.isXiaomi()) {
            //适配miui
            setMiuiUI(isDark)
        } else if (RomUtils.isOppo()) {
            //适配OPPO状态栏字色
            setOPPOStatusTextColor(isDark)
        } else {
            //其他情况
            darkStatusEnable = false
        }
    }

    /**
     * 设置flyme状态栏字体颜色
     */
    private fun setFlymeUI(dark: Boolean) {
        // Reads the bit from a static field (getInt(null)), toggles it in the current attributes'
        // private flags, and reassigns the attributes so the window applies the change. Any
        // reflection failure is printed and leaves the window unchanged.
        try {
            val layoutParams = WindowManager.LayoutParams::class.java
            val flagDarkStatusBarField =
                layoutParams.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlagField = layoutParams.getDeclaredField("meizuFlags")
            flagDarkStatusBarField.isAccessible = true
            meizuFlagField.isAccessible = true
            val bit = flagDarkStatusBarField.getInt(null)
            val attributes = this.window.attributes
            var meizuFlags = meizuFlagField.getInt(attributes)
            meizuFlags = if (dark) {
                meizuFlags or bit
            } else {
                meizuFlags and bit.inv()
            }
            meizuFlagField.setInt(attributes, meizuFlags)
            window.attributes = attributes

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 适配miui系统的拓展icon和字体颜色
     */
    private fun setMiuiUI(dark: Boolean) {

        try {
            var darkModeFlag = 0
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            darkModeFlag = field.getInt(layoutParams)
            // The setter takes a value and a mask. Passing the flag as both sets it, while passing
            // 0 with the flag as the mask clears it.
            val extraFlagField =
                this.window.javaClass.getMethod(
                    "setExtraFlags",
                    Integer.TYPE,
                    Integer.TYPE
                )
            if (dark) {
                extraFlagField.invoke(this.window, darkModeFlag, darkModeFlag)//黑色字体
            } else {
                extraFlagField.invoke(this.window, 0, darkModeFlag)//清除黑色字体
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    @TargetApi(21)
    private fun setOPPOStatusTextColor(isDark: Boolean) {
        // The flag is added on every API level, but the visibility bit below is only changed on 21
        // and above.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val window = this.window
        val decorView = window.decorView
        var systemUI = decorView.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemUI = if (isDark) {
                systemUI or 0x00000010
            } else {
                systemUI and 0x00000010.inv()
            }
            decorView.systemUiVisibility = systemUI
        }
    }








    /**
     * Plain holder filled by the config block. The setter is renamed on the JVM so the property
     * setter and setDarkFont below do not share a signature.
     */
    class Configuration {

        @ScreenOrientation
        var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        var immersive = true
        @set:JvmName("darkFontValue")
        var darkFont = false
        var fullScreen = false

        fun setDarkFont(darkFont: Boolean) { this.darkFont = darkFont }

    }

    /**
     * The back button uses the same slide transition as finishWithAnimation instead of the default
     * one.
     */
    override fun onBackPressed() {
        finishWithAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        (mContentView as? ViewGroup)?.let {
            it.removeAllViews()

        }
        mContentView = null
        parentView = null
        // A null token matches every callback and message, so the handler queue is emptied.
        handler.removeCallbacksAndMessages(null)
    }

    fun finishWithAnimation() {
        finish()
        // Called right after finish so the slide applies to this exit transition.
        overridePendingTransition(
            R.anim.slide_in_from_left,
            R.anim.slide_out_to_right
        )
    }


    /**
     * Any Throwable thrown by the start, such as an unresolved target, is logged rather than
     * crashing.
     */
    fun jumpActivity(targetClazz: Class<*>) {
        try {
            startActivity(Intent(this, targetClazz))
        } catch (e: Throwable) {
            log(e.message)
        }
    }

    fun jumpActivityWithAnimation(targetClazz: Class<*>) {
        try {
            startActivity(Intent(this, targetClazz))
            // overridePendingTransition takes effect only when called after the start, which is
            // why it follows startActivity.
            handleStartActivityAnimation(Intent(this, targetClazz))
        } catch (e: Throwable) {
            log(e.message)
        }
    }

    fun jumpActivity(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Throwable) {
            log(e.message)
        }
    }

    fun jumpActivityWithAnimation(intent: Intent) {
        try {
            startActivity(intent)
            handleStartActivityAnimation()
        } catch (e: Throwable) {
            log(e.message)
        }
    }

    /**
     * requestCode defaults to 0, so results for calls that pass no code arrive with 0.
     */
    fun jumpActivityForResult(targetClazz: Class<*>, requestCode: Int = 0) {
        try {
            startActivityForResult(Intent(this, targetClazz), requestCode)
        } catch (e: Throwable) {
            log(e.message)
        }
    }


    fun jumpActivityForResultWithAnimation(targetClazz: Class<*>, requestCode: Int = 0) {
        try {
            val intent = Intent(this, targetClazz)
            startActivityForResult(intent, requestCode)
            handleStartActivityAnimation(intent)
        } catch (e: Throwable) {
            log(e.message)
        }
    }


    fun jumpActivityForResult(intent: Intent, requestCode: Int = 0) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: Throwable) {
            log(e.message)
        }
    }


    fun jumpActivityForResultWithAnimation(intent: Intent, requestCode: Int = 0) {
        try {
            startActivityForResult(intent, requestCode)
            handleStartActivityAnimation(intent)
        } catch (e: Throwable) {
            log(e.message)
        }
    }


    /**
     * Applies the slide from the right for forward navigation, the mirror of the pair used in
     * finishWithAnimation.
     */
    fun handleStartActivityAnimation(intent: Intent? = null) {
        overridePendingTransition(
            R.anim.slide_in_from_right,
            R.anim.slide_out_to_left
        )
    }
}
