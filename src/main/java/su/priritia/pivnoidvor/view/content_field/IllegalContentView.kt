/*
 * Fixed row for a content field that has no other view. It inflates its layout and binds the text
 * view, but setData ignores the model, so the row always shows what the layout itself holds.
 */
package su.priritia.pivnoidvor.view.content_field

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.view.CustomListItemView

class IllegalContentView : CustomListItemView<ContentField> {

    private lateinit var illegalContent: TextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setMatchWrap()
    }

    override fun getLayoutRes(): Int = R.layout.view_illegal_content_field

    /**
     * Does not read the field, so every ContentField gives the same row.
     */
    override fun setData(model: ContentField) {}

    override fun build(v: FrameLayout) {
        illegalContent = v.findViewById(R.id.tvIllegalContent)
    }
}
