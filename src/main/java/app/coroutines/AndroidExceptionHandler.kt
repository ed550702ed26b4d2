/*
 * Forwards coroutine exceptions to the thread pre-handler returned by
 * Thread.getUncaughtExceptionPreHandler, but only on API levels 26 and 27; on any other level
 * handleException does nothing. The reflective lookup runs at most once per instance once it
 * completes, and its outcome, including a failed lookup, is cached in a volatile field.
 */
package app.coroutines

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AndroidExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    // holds this instance until the pre-handler lookup has run
    @Volatile
    private var _preHandler: Any? = this
    /**
     * On the first read it looks up Thread.getUncaughtExceptionPreHandler and keeps it only if it
     * is public and static, so it can be invoked with a null receiver; any exception caches null,
     * so a failed lookup is not retried.
     */
    val preHandler: Method?
        get() {
            val value = _preHandler
            // Anything other than this instance means the lookup already ran; the cached value may
            // legitimately be null.
            if (value !== this) return value as Method?
            var result: Method?
            try {
                result =
                    Thread::class.java
                        .getDeclaredMethod("getUncaughtExceptionPreHandler")
                        .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
            } catch (exception: Throwable) {
                result = null // exceptions on getUncaughtExceptionPreHandler, ignoring
            }
            _preHandler = result
            return result
        }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            val getPreHandler = preHandler
            // A null method gives a null result, and a result that is not an
            // UncaughtExceptionHandler is dropped, so both cases end without forwarding.
            val result = getPreHandler?.invoke(null)
            val handler =
                result.takeIf { it is Thread.UncaughtExceptionHandler } as Thread.UncaughtExceptionHandler?
            handler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
