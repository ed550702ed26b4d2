/*
 * Hosts the casting screen: it keeps the display awake in full screen, inflates the view binding
 * and ties the device connection to the visible lifecycle. onStart connects through CastViewModel
 * when a cast name is already known and otherwise asks it to load one, and the castNameLiveData
 * observer connects once that name arrives; onStop disconnects everything. An unhandled D-pad up
 * press opens the feedback dialog, whose listeners lead to the statement and other-problem
 * dialogs. In debuggable builds, an intent extra read at creation and on each new intent can open
 * any of these dialogs after a short delay.
 */
package com.cyvarel.cast

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import app.context.AppContextProvider
import app.binding.ActivityCastBinding
import cast.EasyCastManager
import com.cyvarel.cast.dialog.FeedbackDialog
import com.cyvarel.cast.dialog.OtherProblemDialog
import com.cyvarel.cast.dialog.PrivacyStatementDialog
import com.cyvarel.cast.dialog.StatementDialog
import com.cyvarel.common.BaseApplication
import com.cyvarel.common.dialog.SimpleDialog
import app.device.DeviceRegistry
import logging.Logger
import screencast.report.EnterPage
import app.tracker.AppViewModel
import app.tracker.CastViewModel
import app.tracker.ServiceEvent
import app.tracker.TrackerViewModelFactory
import app.utils.WindowUtils

class CastActivity: AppCompatActivity() {

    lateinit var binding: ActivityCastBinding

    /**
     * Scoped to this activity and built by TrackerViewModelFactory on first access, so it and its
     * LiveData survive configuration changes.
     */
    private val viewModel: CastViewModel by viewModels { TrackerViewModelFactory(application) }
    /**
     * Fetched lazily from the application component, which requires the application context to be
     * a BaseApplication.
     */
    private val serviceViewModel: AppViewModel by lazy {
        (AppContextProvider.getContext() as BaseApplication).component.get(AppViewModel::class.java)
    }


    /**
     * Only logs each service event type; ServiceMessageEvent is logged under the error label, and
     * any other type logs just the entry line.
     */
    internal class ServiceStateObserver : Observer<ServiceEvent> {
        override fun onChanged(event: ServiceEvent) {
            Logger.debug("CastActivity", "onChanged: called")
            if (event is ServiceEvent.ServiceStartEvent) {
                Logger.debug("CastActivity", "case Service.Start")
            } else if (event is ServiceEvent.ServiceStopEvent) {
                Logger.debug("CastActivity", "case Service.Stop")
            } else if (event is ServiceEvent.ServiceMessageEvent) {
                Logger.debug("CastActivity", "case Service.Error")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowUtils.setFullScreen(this)
        binding = ActivityCastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Observers bound to this activity get updates only while it is at least started and are
        // removed on destroy, so no manual unregistering is needed.
        viewModel.serviceEventLiveData.observe(this, ServiceStateObserver())
        // Connects whenever a cast name is published, which completes the loadCastName path that
        // onStart starts when no name is cached yet.
        viewModel.castNameLiveData.observe(this, { castName ->

            viewModel.connectDevice(
                service = EasyCastManager.ServiceType.GARDALOR,
                deviceName = castName,
                deviceId = DeviceRegistry.getDeviceId()
            )
        })

        // Handles the launch intent here; later intents sent to a running instance arrive through
        // onNewIntent.
        handleCaptureIntent(intent)
    }

    // Debuggable builds only: shows the dialog named by the intent extra.
    private fun handleCaptureIntent(intent: Intent?) {
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return
        }

        // Without the extra, nothing is scheduled.
        val dialogType = intent?.getStringExtra(EXTRA_CAPTURE_DIALOG) ?: return
        // Posting on the root view shows the dialog on the main thread about 500 ms later.
        binding.root.postDelayed({
            showCaptureDialog(dialogType)
        }, CAPTURE_DIALOG_DELAY_MS)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Reads the cached value instead of waiting for the observer: null or empty starts a load
        // whose result reaches the observer set in onCreate, while an existing name connects right
        // away.
        val castName = viewModel.castNameLiveData.value
        if (castName.isNullOrEmpty()) {
            viewModel.loadCastName()
        } else {
            viewModel.connectDevice(
                service = EasyCastManager.ServiceType.GARDALOR,
                deviceName = castName,
                deviceId = DeviceRegistry.getDeviceId()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        Logger.info("CastActivity", "onStop: called")
        // Paired with the connects in onStart, so each return to the foreground connects again.
        viewModel.disconnectAll()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Replaces the stored intent so that later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent)
        handleCaptureIntent(intent)
    }



    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.debug("CastActivity", "onWindowFocusChanged: called, hasFocus = $hasFocus")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Views and the framework handle the key first, and only a key they do not consume reaches
        // the D-pad check.
        val handled = super.dispatchKeyEvent(event)
        if (handled) {
            return true
        }
        // Only the key-down of DPAD_UP is consumed; its key-up and every other key fall through
        // and return false.
        if (event?.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    showFeedbackDialog()
                    return true
                }
            }
        }
        return handled
    }


    fun showFeedbackDialog() {
        val navController = findNavController(R.id.nav_host_fragment)
        val currentDestination = navController.currentDestination?.id

        // Maps the current nav destination to the page reported with feedback; any other
        // destination, or none at all, gives null.
        val enterPage = when (currentDestination) {
            R.id.home_fragment -> {
                Logger.debug("CastActivity", "showFeedbackDialog: called, currentDestination is home_fragment")
                EnterPage.HomePage
            }
            R.id.cast_fragment -> {
                Logger.debug("CastActivity", "showFeedbackDialog: called, currentDestination is cast_fragment")
                EnterPage.CastPage
            }
            else -> null
        }
        // Each dialog is bound to this activity's lifecycle before it is shown.
        FeedbackDialog(this@CastActivity)
            .bindLifecycle(this)
            .setStatementListener {
                showStatementDialog()
            }
            .setOtherListener {
                showOtherProblemDialog()
            }
            .setEnterPage(enterPage)
            .show()
    }

    private fun showStatementDialog() {
        StatementDialog(this).bindLifecycle(this).show()
    }

    private fun showOtherProblemDialog() {
        OtherProblemDialog(this)
            .bindLifecycle(this)
            .show()
    }

    private fun showExitConfirmDialog() {
        // Both buttons only dismiss the dialog.
        SimpleDialog(this@CastActivity)
            .bindLifecycle(this@CastActivity)
            .withTitle(getString(R.string.whether_exit_pico_cast))
            .withPositiveButton(getString(R.string.stay)) { dialog, which ->
                dialog.dismiss()
            }
            .withNegativeButton(getString(R.string.exit)) { dialog, which ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showCaptureDialog(type: String) {
        // Matches the extra against the DIALOG_ constants, and an unknown value shows nothing; the
        // agreement and privacy cases pass a fixed page address to StatementDialog.
        when (type) {
            DIALOG_FIRST_RUN_PRIVACY -> {
                PrivacyStatementDialog(this)
                    .bindLifecycle(this)
                    .show()
            }

            DIALOG_USER_AGREEMENT -> {
                StatementDialog(
                    this,
                    "https://cdn.example/statements/user_agreement_zh.html"
                ).bindLifecycle(this).show()
            }

            DIALOG_PRIVACY_POLICY -> {
                StatementDialog(
                    this,
                    "https://cdn.example/statements/privacy_policy_zh.html"
                ).bindLifecycle(this).show()
            }

            DIALOG_OTHER_PROBLEM -> {
                showOtherProblemDialog()
            }

            DIALOG_FEEDBACK -> {
                showFeedbackDialog()
            }

            DIALOG_EXIT_CONFIRM -> {
                showExitConfirmDialog()
            }
        }
    }

    internal companion object {
        /**
         * Key of the string extra that handleCaptureIntent reads; its value has to equal one of
         * the DIALOG_ constants below.
         */
        private const val EXTRA_CAPTURE_DIALOG = "pico_capture_dialog"
        private const val DIALOG_FIRST_RUN_PRIVACY = "first_run_privacy_policy"
        private const val DIALOG_USER_AGREEMENT = "user_agreement"
        private const val DIALOG_PRIVACY_POLICY = "privacy_policy"
        private const val DIALOG_OTHER_PROBLEM = "other_problem"
        private const val DIALOG_FEEDBACK = "feedback"
        private const val DIALOG_EXIT_CONFIRM = "exit_confirm"
        private const val CAPTURE_DIALOG_DELAY_MS = 500L
    }


}
