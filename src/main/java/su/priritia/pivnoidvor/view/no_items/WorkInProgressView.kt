/*
 * Shows a work-in-progress placeholder list item. build binds an image and a text view from
 * view_work_in_progress, and setData puts the model's title in the text, falling back to a fixed
 * string resource.
 */
package su.priritia.pivnoidvor.view.no_items

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.WipModel
import su.priritia.pivnoidvor.view.CustomListItemView

class WorkInProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CustomListItemView<WipModel>(
                context, attrs, defStyleAttr
        ) {

    private lateinit var ivImage: AppCompatImageView
    private lateinit var tvText: AppCompatTextView

    init {
        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        ivImage = v.findViewById(R.id.ivImage)
        tvText = v.findViewById(R.id.tvText)
    }

    override fun setData(model: WipModel) {
        // let returns Unit for a non-null title, so the elvis branch runs only when the title is
        // null. That branch sets catalog_no_items_title, so the text never keeps a value from an
        // earlier call.
        model.title?.let {
            tvText.text = it
        }
                ?: tvText.setText(R.string.catalog_no_items_title)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_work_in_progress
    }
}
