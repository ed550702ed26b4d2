/*
 * Holds one process-wide context. init keeps applicationContext when it is non-null, and calling
 * getContext before init throws UninitializedPropertyAccessException.
 */
package app.context

import android.content.Context

/** The application context, set by BaseApplication.onCreate. */
object AppContextProvider {
    private lateinit var context: Context

    val instance get() = this

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun getContext(): Context = context
}
