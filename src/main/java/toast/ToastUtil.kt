/*
 * Shows text as a short toast through the application-wide context.
 */
package toast

import android.widget.Toast
import app.context.AppContextProvider

object ToastUtil {
    fun show(text: String) {
        Toast.makeText(AppContextProvider.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
