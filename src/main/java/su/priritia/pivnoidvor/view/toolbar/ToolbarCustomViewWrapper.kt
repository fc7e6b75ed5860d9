package su.priritia.pivnoidvor.view.toolbar

import android.content.Context
import android.widget.FrameLayout

/**
 * Frame around a custom toolbar view, so the view can be given its own size and the toolbar
 * keeps the spacing between its elements.
 */
class ToolbarCustomViewWrapper(context: Context) : FrameLayout(context)
