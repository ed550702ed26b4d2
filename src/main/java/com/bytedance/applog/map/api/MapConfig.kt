/*
 * Holds the settings for the map feature as immutable values that callers obtain only through the
 * nested fluent builders. A caller creates a Builder, chains setter calls that each overwrite one
 * private field and return the same builder, then calls build, which passes every field into the
 * private MapConfig constructor. Trigger settings and SurfaceView capture settings are separate
 * immutable objects. They are made either with named constructor defaults or through their own
 * builders, and are handed to MapConfig.Builder before build. No setter checks its input, so
 * ranges and consistency are left to the code that reads the built config.
 */
package com.bytedance.applog.map.api

import android.graphics.Bitmap
import android.view.SurfaceView

/**
 * The constructor is private, so outside this class a config comes only from Builder.build. All
 * properties are read-only vals, so a built config never changes, but the objects it points to
 * (httpClient, monitor, userInfoProvider and the lists inside surfaceViewCaptureConfig) are held
 * by reference, not copied.
 */
class MapConfig private constructor(
    val aid: Int,
    val os: String,
    val appName: String,
    val appVersion: String,
    val versionCode: Int,
    val updateVersionCode: Int,
    val mode: MapMode,
    val logEnabled: Boolean,
    val serverDomain: String,
    val httpClient: IMapNetworkClient?,
    val gzipEnabled: Boolean,
    val reportInterval: Long,
    val fragmentAsPageRatio: Float,
    val floatButtonEnabled: Boolean,
    val screenCaptureEnabled: Boolean,
    val screenCaptureMethod: MapScreenCaptureMethod,
    val snapshotQuality: Int,
    val screenCaptureAsync: Boolean,
    val mapInfoWithSnapshot: Boolean,
    val maxReferFieldSize: Int,
    val lightRefer: Boolean,
    val triggerConfig: MapTriggerConfig,
    val userInfoProvider: UserInfoProvider?,
    val monitor: IMapMonitor?,
    val clickViewCacheable: Boolean,
    val clickViewCacheDuration: Long,
    val updateUuidAfterClick: Boolean,
    val updateUuidAfterClickDelay: Long,
    val surfaceViewCaptureConfig: SurfaceViewCaptureConfig,
    val maxBitmapMemCacheSize: Long
) {

    /**
     * Selects how the screen is captured. Builder starts with Canvas unless screenCaptureMethod is
     * called with PixCopy.
     */
    enum class MapScreenCaptureMethod {
        Canvas, PixCopy
    }

    /**
     * Mutable staging area for a MapConfig that can be reused: build reads the current fields each
     * time, so setters called after one build affect only later builds. Fields left unset keep the
     * defaults declared below; for example, os stays "Android" and mode stays RealtimeSearch.
     */
    class Builder {
        /**
         * MapTriggerConfig and MapTriggerConfigBuilder also read the timer interval, root view
         * change delay and update interval from here. Changing one of those constants therefore
         * changes the defaults of both trigger classes at once.
         */
        companion object {
            const val DEFAULT_TIMER_COLLECT_INTERVAL = 5 * 1000L
            const val DEFAULT_REPORT_INTERVAL = 1 * 1000L
            const val DEFAULT_FRAGMENT_AS_PAGE_RATIO = 0.9f
            const val DEFAULT_SNAPSHOT_QUALITY = 10
            /**
             * 100 * 1024 evaluates to 102400.
             */
            const val DEFAULT_MAX_REFER_FIELD_SIZE = 100 * 1024
            const val DEFAULT_UPDATE_INTERVAL = 1000L
            const val DEFAULT_ROOT_VIEW_CHANGE_DELAY = 500L
            const val DEFAULT_CLICK_VIEW_CACHE_DURATION = 300L
            const val DEFAULT_UPDATE_UUID_DELAY_AFTER_CLICK = 100L
            /**
             * 50 * 1024 * 1024L evaluates to 52428800. The L on the last factor makes the product
             * a Long.
             */
            const val DEFAULT_MAX_BITMAP_MEM_CACHE_SIZE = 50 * 1024 * 1024L
        }

        private var aid: Int = 0
        private var os: String = "Android"
        private var appName: String = ""
        private var appVersion: String = ""
        private var versionCode: Int = 0
        private var updateVersionCode: Int = 0
        /**
         * Off by default. Calling logEnabled() with no argument switches it on, because that
         * setter's parameter defaults to true.
         */
        private var logEnabled: Boolean = false
        private var serverDomain: String = ""
        private var httpClient: IMapNetworkClient? = null
        private var gzipEnabled: Boolean = true
        private var reportInterval: Long = DEFAULT_REPORT_INTERVAL
        private var fragmentAsPageRatio: Float = DEFAULT_FRAGMENT_AS_PAGE_RATIO
        private var floatButtonEnabled: Boolean = false
        private var screenCaptureEnabled: Boolean = true
        private var screenCaptureMethod: MapScreenCaptureMethod = MapScreenCaptureMethod.Canvas
        private var snapshotQuality: Int = DEFAULT_SNAPSHOT_QUALITY
        private var screenCaptureAsync: Boolean = false
        private var mapInfoWithSnapshot: Boolean = false
        private var maxReferFieldSize: Int = DEFAULT_MAX_REFER_FIELD_SIZE
        private var lightRefer: Boolean = true
        /**
         * These default trigger and capture objects are created once per builder. Every config
         * built from this builder without a replacement receives these same instances. That
         * sharing is harmless because both classes expose only vals.
         */
        private var triggerConfig: MapTriggerConfig = MapTriggerConfig()
        private var userInfoProvider: UserInfoProvider? = null
        private var monitor: IMapMonitor? = null
        private var clickViewCacheable: Boolean = false
        private var clickViewCacheDuration: Long = DEFAULT_CLICK_VIEW_CACHE_DURATION
        private var updateUuidAfterClick: Boolean = true
        private var updateUuidAfterClickDelay: Long = DEFAULT_UPDATE_UUID_DELAY_AFTER_CLICK
        /**
         * This uses the SurfaceViewCaptureConfig constructor defaults, so backgroundClasses is an
         * empty list here. It is not the SurfaceView class name that
         * SurfaceViewCaptureConfigBuilder starts with.
         */
        private var surfaceViewCaptureConfig: SurfaceViewCaptureConfig = SurfaceViewCaptureConfig()
        private var maxBitmapMemCacheSize: Long = DEFAULT_MAX_BITMAP_MEM_CACHE_SIZE

        /**
         * Declared apart from the other fields but passed to build like them. It stays
         * RealtimeSearch unless mode is called.
         */
        private var mode: MapMode = MapMode.RealtimeSearch

        /**
         * Each setter below assigns one field and returns this, so calls chain as
         * Builder().aid(1).appName("demo").build(). Calling the same setter twice keeps only the
         * last value.
         */
        fun os(value: String): Builder {
            os = value
            return this
        }

        fun aid(value: Int): Builder {
            aid = value
            return this
        }

        fun appName(value: String): Builder {
            appName = value
            return this
        }

        fun appVersion(value: String): Builder {
            appVersion = value
            return this
        }

        fun versionCode(value: Int): Builder {
            versionCode = value
            return this
        }

        fun updateVersionCode(value: Int): Builder {
            updateVersionCode = value
            return this
        }

        fun logEnabled(value: Boolean = true): Builder {
            logEnabled = value
            return this
        }

        fun serverDomain(value: String): Builder {
            serverDomain = value
            return this
        }

        /**
         * Takes a non-null client, so once set the client cannot be put back to null through this
         * builder. monitor, by contrast, accepts null and can be cleared.
         */
        fun httpClient(value: IMapNetworkClient): Builder {
            httpClient = value
            return this
        }

        fun gzipEnabled(value: Boolean): Builder {
            gzipEnabled = value
            return this
        }

        /**
         * Stored as given, with no range check. Zero or negative intervals reach the config
         * unchanged, and the same holds for every numeric setter here.
         */
        fun reportInterval(value: Long): Builder {
            reportInterval = value
            return this
        }

        fun mode(value: MapMode): Builder {
            mode = value
            return this
        }

        fun fragmentAsPageRatio(value: Float): Builder {
            fragmentAsPageRatio = value
            return this
        }

        fun floatButtonEnabled(value: Boolean): Builder {
            floatButtonEnabled = value
            return this
        }

        fun screenCaptureEnabled(value: Boolean): Builder {
            screenCaptureEnabled = value
            return this
        }

        fun screenCaptureMethod(value: MapScreenCaptureMethod): Builder {
            screenCaptureMethod = value
            return this
        }

        /**
         * No clamping happens here. The default is 10, and any Int, including values outside
         * whatever range the image encoder expects, passes straight into the config.
         */
        fun snapshotQuality(value: Int): Builder {
            snapshotQuality = value
            return this
        }

        fun screenCaptureAsync(value: Boolean): Builder {
            screenCaptureAsync = value
            return this
        }

        fun mapInfoWithSnapshot(value: Boolean): Builder {
            mapInfoWithSnapshot = value
            return this
        }

        fun maxReferFieldSize(value: Int): Builder {
            maxReferFieldSize = value
            return this
        }

        fun lightRefer(value: Boolean): Builder {
            lightRefer = value
            return this
        }

        fun triggerConfig(value: MapTriggerConfig): Builder {
            triggerConfig = value
            return this
        }

        fun userInfoProvider(value: UserInfoProvider): Builder {
            userInfoProvider = value
            return this
        }

        /**
         * Unlike most object setters here, this one accepts null, so monitor(null) undoes an
         * earlier monitor call.
         */
        fun monitor(value: IMapMonitor?): Builder {
            monitor = value
            return this
        }

        fun clickViewCacheable(value: Boolean): Builder {
            clickViewCacheable = value
            return this
        }

        fun clickViewCacheDuration(value: Long): Builder {
            clickViewCacheDuration = value
            return this
        }

        fun updateUuidAfterClick(value: Boolean): Builder {
            updateUuidAfterClick = value
            return this
        }

        fun updateUuidAfterClickDelay(value: Long): Builder {
            updateUuidAfterClickDelay = value
            return this
        }

        fun surfaceViewCaptureConfig(value: SurfaceViewCaptureConfig): Builder {
            surfaceViewCaptureConfig = value
            return this
        }

        fun maxBitmapMemCacheSize(value: Long): Builder {
            maxBitmapMemCacheSize = value
            return this
        }

        /**
         * Passes every field by name, so reordering the constructor parameters cannot swap values.
         * A property added to MapConfig without a default must also get a Builder field and an
         * argument here, or this call will not compile.
         */
        fun build(): MapConfig {
            return MapConfig(
                aid = aid,
                os = os,
                appName = appName,
                appVersion = appVersion,
                versionCode = versionCode,
                updateVersionCode = updateVersionCode,
                mode = mode,
                logEnabled = logEnabled,
                serverDomain = serverDomain,
                httpClient = httpClient,
                gzipEnabled = gzipEnabled,
                reportInterval = reportInterval,
                fragmentAsPageRatio = fragmentAsPageRatio,
                floatButtonEnabled = floatButtonEnabled,
                screenCaptureEnabled = screenCaptureEnabled,
                screenCaptureMethod = screenCaptureMethod,
                snapshotQuality = snapshotQuality,
                screenCaptureAsync = screenCaptureAsync,
                mapInfoWithSnapshot = mapInfoWithSnapshot,
                maxReferFieldSize = maxReferFieldSize,
                lightRefer = lightRefer,
                triggerConfig = triggerConfig,
                userInfoProvider = userInfoProvider,
                monitor = monitor,
                clickViewCacheable = clickViewCacheable,
                clickViewCacheDuration = clickViewCacheDuration,
                updateUuidAfterClick = updateUuidAfterClick,
                updateUuidAfterClickDelay = updateUuidAfterClickDelay,
                surfaceViewCaptureConfig = surfaceViewCaptureConfig,
                maxBitmapMemCacheSize = maxBitmapMemCacheSize
            )
        }
    }

    /**
     * Immutable trigger settings with a default on every parameter. Named arguments override only
     * what is given: MapTriggerConfig(timerInterval = 10000) keeps the other fifteen defaults.
     * These defaults match MapTriggerConfigBuilder's initial values field for field, so both
     * routes give the same result when nothing is overridden. Keep the two in step when changing
     * either.
     */
    class MapTriggerConfig(
        val fragmentEnabled: Boolean = true,
        val customPageEnabled: Boolean = true,
        val timerEnabled: Boolean = true,
        val timerInterval: Long = Builder.DEFAULT_TIMER_COLLECT_INTERVAL,
        val lifecycleEnabled: Boolean = true,
        val lifecycleDelay: Long = 2000,
        val touchDownEnabled: Boolean = true,
        val touchDownDelay: Long = 0,
        val touchUpEnabled: Boolean = false,
        val touchUpDelay: Long = 0,
        val rootViewAddObserved: Boolean = false,
        val rootViewRemoveObserved: Boolean = false,
        val rootViewChangeDelay: Long = Builder.DEFAULT_ROOT_VIEW_CHANGE_DELAY,
        val updatable: Boolean = false,
        val updateInterval: Long = Builder.DEFAULT_UPDATE_INTERVAL,
        val updateMaxCount: Int = Int.MAX_VALUE
    )

    /**
     * Fluent alternative to MapTriggerConfig's named arguments. Its properties can be read
     * publicly but have private setters, so they change only through the setter methods below,
     * each of which returns this for chaining.
     */
    class MapTriggerConfigBuilder {
        var fragmentEnabled = true
            private set
        var customPageEnabled: Boolean = true
            private set
        var timerEnabled: Boolean = true
            private set
        var timerInterval: Long = Builder.DEFAULT_TIMER_COLLECT_INTERVAL
            private set
        var lifecycleEnabled: Boolean = true
            private set
        /**
         * 2000 is written as a literal here and in MapTriggerConfig rather than taken from a
         * Builder constant. Changing it means editing both places.
         */
        var lifecycleDelay: Long = 2000
            private set
        var touchDownEnabled: Boolean = true
            private set
        var touchDownDelay: Long = 0
            private set
        var touchUpEnabled: Boolean = false
            private set
        var touchUpDelay: Long = 0
            private set
        var rootViewAddObserved: Boolean = false
            private set
        var rootViewRemoveObserved: Boolean = false
            private set
        var rootViewChangeDelay: Long = Builder.DEFAULT_ROOT_VIEW_CHANGE_DELAY
            private set
        var updatable: Boolean = false
            private set
        var updateInterval: Long = Builder.DEFAULT_UPDATE_INTERVAL
            private set
        /**
         * Starts at Int.MAX_VALUE, the largest Int, which is the same as the MapTriggerConfig
         * constructor default.
         */
        var updateMaxCount: Int = Int.MAX_VALUE
            private set

        /**
         * Copies the current values into a new MapTriggerConfig. The builder can then keep
         * changing and build again without altering configs it already returned.
         */
        fun build(): MapTriggerConfig {
            return MapTriggerConfig(
                fragmentEnabled = fragmentEnabled,
                customPageEnabled = customPageEnabled,
                timerEnabled = timerEnabled,
                timerInterval = timerInterval,
                lifecycleEnabled = lifecycleEnabled,
                lifecycleDelay = lifecycleDelay,
                touchDownEnabled = touchDownEnabled,
                touchDownDelay = touchDownDelay,
                touchUpEnabled = touchUpEnabled,
                touchUpDelay = touchUpDelay,
                rootViewAddObserved = rootViewAddObserved,
                rootViewRemoveObserved = rootViewRemoveObserved,
                rootViewChangeDelay = rootViewChangeDelay,
                updatable = updatable,
                updateInterval = updateInterval,
                updateMaxCount = updateMaxCount
            )
        }

        fun fragmentEnabled(value: Boolean): MapTriggerConfigBuilder {
            fragmentEnabled = value
            return this
        }

        fun customPageEnabled(value: Boolean): MapTriggerConfigBuilder {
            customPageEnabled = value
            return this
        }

        fun timerEnabled(value: Boolean): MapTriggerConfigBuilder {
            timerEnabled = value
            return this
        }

        fun timerInterval(value: Long): MapTriggerConfigBuilder {
            timerInterval = value
            return this
        }

        fun lifecycleEnabled(value: Boolean): MapTriggerConfigBuilder {
            lifecycleEnabled = value
            return this
        }

        fun lifecycleDelay(value: Long): MapTriggerConfigBuilder {
            lifecycleDelay = value
            return this
        }

        fun touchDownEnabled(value: Boolean): MapTriggerConfigBuilder {
            touchDownEnabled = value
            return this
        }

        fun touchDownDelay(value: Long): MapTriggerConfigBuilder {
            touchDownDelay = value
            return this
        }

        fun touchUpEnabled(value: Boolean): MapTriggerConfigBuilder {
            touchUpEnabled = value
            return this
        }

        fun touchUpDelay(value: Long): MapTriggerConfigBuilder {
            touchUpDelay = value
            return this
        }

        fun rootViewAddObserved(value: Boolean): MapTriggerConfigBuilder {
            rootViewAddObserved = value
            return this
        }

        fun rootViewRemoveObserved(value: Boolean): MapTriggerConfigBuilder {
            rootViewRemoveObserved = value
            return this
        }

        fun rootViewChangeDelay(value: Long): MapTriggerConfigBuilder {
            rootViewChangeDelay = value
            return this
        }

        fun updatable(value: Boolean): MapTriggerConfigBuilder {
            updatable = value
            return this
        }

        fun updateInterval(value: Long): MapTriggerConfigBuilder {
            updateInterval = value
            return this
        }

        fun updateMaxCount(value: Int): MapTriggerConfigBuilder {
            updateMaxCount = value
            return this
        }
    }

    /**
     * Immutable SurfaceView capture settings. captureCallback receives a SurfaceView and a Float
     * and may return null instead of a Bitmap. The null default means no callback was supplied.
     */
    class SurfaceViewCaptureConfig(
        val backgroundEnabled: Boolean = true,
        val backgroundClasses: List<String> = emptyList(),
        val captureCallback: ((SurfaceView, Float) -> Bitmap?)? = null
    )

    /**
     * Builds a SurfaceViewCaptureConfig with fluent setters. Its defaults differ from the
     * constructor's in backgroundClasses only.
     */
    class SurfaceViewCaptureConfigBuilder {
        var backgroundEnabled: Boolean = true
            private set
        /**
         * Unlike the constructor's empty-list default, this starts with the fully qualified class
         * name from SurfaceView::class.java.name. backgroundClasses replaces the whole list rather
         * than appending to it, so include that name again to keep it.
         */
        var backgroundClasses: List<String> = listOf(SurfaceView::class.java.name)
            private set
        /**
         * Kept private, unlike the two readable fields above, so only build sees it. It stays null
         * unless captureCallback is called.
         */
        private var captureCallback: ((SurfaceView, Float) -> Bitmap?)? = null

        fun backgroundEnabled(value: Boolean): SurfaceViewCaptureConfigBuilder {
            backgroundEnabled = value
            return this
        }

        /**
         * The list is stored as passed, with no copy made here. A mutable list the caller changes
         * later is seen by the built config too.
         */
        fun backgroundClasses(value: List<String>): SurfaceViewCaptureConfigBuilder {
            backgroundClasses = value
            return this
        }

        fun captureCallback(value: (SurfaceView, Float) -> Bitmap?): SurfaceViewCaptureConfigBuilder {
            captureCallback = value
            return this
        }

        fun build(): SurfaceViewCaptureConfig {
            // Arguments are positional, so their order must stay backgroundEnabled,
            // backgroundClasses, captureCallback to match the constructor.
            return SurfaceViewCaptureConfig(backgroundEnabled, backgroundClasses, captureCallback)
        }
    }

    /**
     * Includes only aid, appVersion and logEnabled, giving for example "MapConfig[aid:1,
     * version:1.0, log:true]". serverDomain and every other setting are left out of log output.
     */
    override fun toString(): String {
        return "MapConfig[aid:${aid}, version:${appVersion}, log:$logEnabled]"
    }
}
