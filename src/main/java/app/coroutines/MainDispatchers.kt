/*
 * Builds a main-thread dispatcher over an asynchronous Handler on the main Looper. If construction
 * throws, mainDispatcher is null rather than failing object initialisation. createHandler chooses
 * how to build the handler by API level.
 */
package app.coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainDispatchers {
    val mainDispatcher: MainDispatcherBase? = runCatching {
        val main = Looper.getMainLooper()
        HandlerContext(createHandler(main, true))
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // asynchronous handler, created through reflection
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and above the static createAsync factory is called reflectively.
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            }
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
            } catch (e: NoSuchMethodException) {
                // Without the three-argument constructor it falls back to an ordinary, non-async
                // handler.
                return Handler(looper)
            }
            // Arguments are the looper, no callback, and true for the async flag.
            constructor.newInstance(looper, null, true)
        } else Handler(looper)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
