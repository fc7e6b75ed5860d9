/*
 * A like toggle row. setData shows the model's text, its optional text color and the like icon. A
 * tap on the root flips model.liked in place, swaps the icon and reports the new state with the
 * model id through model.liker.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.FavoriteModel

class FavoriteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomListItemView<FavoriteModel>(context, attrs, defStyleAttr) {
    init {
        setMatchWrap()
    }

    override fun setData(model: FavoriteModel) {
        tvLikeText.text = model.text
        // textColor is used as a color resource id; when it is null, the view keeps whatever color
        // it had before.
        model.textColor?.apply {
            tvLikeText.setTextColor(resources.getColor(this))
        }
        setLikeIcon(model.liked)
        llLikeRoot.setOnClickListener {
            // The model is updated before the callback, so liker sees the same state the icon
            // shows.
            model.liked = !model.liked
            setLikeIcon(model.liked)
            model.liker(model.liked, model.id)
        }
    }

    private fun setLikeIcon(l: Boolean) {
        ivLike.setImageResource(if (l) R.drawable.ic_like_active else R.drawable.ic_like_default)
    }

    private lateinit var llLikeRoot: LinearLayout
    private lateinit var ivLike: ImageView
    private lateinit var tvLikeText: TextView
    override fun getLayoutRes(): Int {
        return R.layout.view_favorite
    }

    override fun build(v: FrameLayout) {
        llLikeRoot =
            v.findViewById(R.id.llLikeRoot)
        ivLike =
            v.findViewById(R.id.ivLike)
        tvLikeText =
            v.findViewById(R.id.tvLikeText)
    }
}
