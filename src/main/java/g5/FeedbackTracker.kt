package g5

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Lifecycle owner of FeedbackDialog's device id observer: resumed while the dialog is started,
 * destroyed once it stops, so the observer leaves the app-wide LiveData with the dialog.
 */
class FeedbackTracker : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = registry

    fun start() = registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

    fun stop() = registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
}
