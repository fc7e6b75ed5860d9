/*
 * Renders one gift card: setData fills title, date period, image, description and bonus price,
 * each step hiding its views when the data is empty. The title is uppercased at its first word and
 * may be partly recolored when modelTitle contains a label string. The "more" text is rebound on
 * every setData to call moreListener with the current gift, and callers can toggle the bottom
 * separator.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.recolor
import su.priritia.pivnoidvor.helpers.utils.to_dd_dot_MM
import su.priritia.pivnoidvor.helpers.utils.toUpperCaseFirstWord
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.helpers.utils.tryFixImageUrl
import su.priritia.pivnoidvor.network.model.Gift

class GiftItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<Gift>(context, attrs) {
    var addListener: ((Gift) -> Unit)? = null
    /**
     * Read at click time inside the click lambda, so it can be assigned before or after setData.
     */
    var moreListener: ((Gift) -> Unit)? = null

    init {
        setMatchWrap()
    }

    override fun setData(model: Gift) {
        setTitle(model)
        setPeriod(model.firstDateAsLong, model.lastDateAsLong)
        setImage(model)
        setDesc(model.desc)
        setPrice(model.bonusCost)

        // Replacing the listener on every setData makes a reused row report its current gift, not
        // an earlier one.
        tvGiftMore.setOnClickListener {
            moreListener?.invoke(model)
        }
    }

    private fun setPrice(bonusCost: Int) {
        // A zero cost hides both the price text and its icon together; any other value shows both
        // with the number as text.
        if (bonusCost == 0) {
            tvGiftBonusPrice.visibility = View.GONE
            ivBonusPrice.visibility = View.GONE
        } else {
            ivBonusPrice.visibility = View.VISIBLE
            tvGiftBonusPrice.visibility = View.VISIBLE
            tvGiftBonusPrice.text = bonusCost.toString()
        }


    }

    private fun setDesc(desc: String?) {
        // Null and "" both hide the description instead of showing an empty line.
        if (!desc.isNullOrEmpty()) {
            tvDescription.text = desc
            tvDescription.visibility = View.VISIBLE
        } else {
            tvDescription.visibility = View.GONE
        }
    }

    private fun setImage(model: Gift) {
        val image = model.getImage()
        // A null from getImage is passed on as null, alongside ic_gift_clap as the second
        // argument.
        ivGiftImage.loadByPicasso(
            image?.tryFixImageUrl(
            ), R.drawable.ic_gift_clap
        )

    }

    private fun setTitle(model: Gift) {
        tvNameGift.text = model.name
        // Applied after the text is set, and before recolor, which works on this same text view.
        tvNameGift.toUpperCaseFirstWord()

        recolor(model)
    }

    private fun recolor(model: Gift) {
        resources.getString(R.string.gift_title_recolor_label).also { label ->
            val indexOf = model.modelTitle?.indexOf(label) ?: -1
            if (indexOf >= 0) {
                // Any exception from recolor, such as a range the shown text does not fit, is
                // printed and ignored so the row still renders.
                try {
                    tvNameGift.recolor(indexOf, model.modelTitle?.length ?: 0, R.color.yellow_ea)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


    }

    private fun setPeriod(firstDate: Long, lastDate: Long) {
        // A zero start date hides the date line; with a start but zero end only the start date is
        // shown, otherwise the two formatted dates joined by an em dash.
        if (firstDate == 0L) {
            tvDate.visibility = View.GONE
        } else {
            tvDate.visibility = View.VISIBLE
            tvDate.text = buildString {
                append(firstDate.to_dd_dot_MM())
                if (lastDate != 0L) {
                    append("—")
                    append(lastDate.to_dd_dot_MM())
                }

            }
        }

    }

    private lateinit var clRoot: ConstraintLayout
    private lateinit var tvDate: AppCompatTextView
    private lateinit var tvNameGift: AppCompatTextView


    private lateinit var ivGiftImage: AppCompatImageView
    private lateinit var tvGiftBonusPrice: AppCompatTextView
    private lateinit var ivBonusPrice: AppCompatImageView

    private lateinit var tvGiftMore: AppCompatTextView
    private lateinit var tvDescription: AppCompatTextView
    private lateinit var bottomSeparator: View

    override fun build(v: FrameLayout) {
        clRoot = v.findViewById(R.id.clRoot)
        tvDate = v.findViewById(R.id.tvDate)
        tvNameGift = v.findViewById(R.id.tvNameGift)


        ivGiftImage = v.findViewById(R.id.ivGiftImage)
        tvGiftBonusPrice = v.findViewById(R.id.tvGiftBonusPrice)
        ivBonusPrice = v.findViewById(R.id.ivBonusPrice)


        tvGiftMore = v.findViewById(R.id.tvGiftMore)
        tvDescription = v.findViewById(R.id.tvDescription)
        bottomSeparator = v.findViewById(R.id.bottomSeparator)
    }

    /**
     * Only this method touches bottomSeparator, so its visibility is whatever the caller last set.
     */
    fun showBottomSeparator(b: Boolean) {
        bottomSeparator.visibility = b.asVisibility()
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_gift_item
    }

}
