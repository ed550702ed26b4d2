package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Host for views that inflate a <merge> layout into themselves (StateView).
 */
open class BaseLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
