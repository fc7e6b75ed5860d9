/*
 * Renders one city row in a filter list: setData copies a CheckableItem's checked flag into the
 * checkbox and the city's name into the text view, both found by build in view_filter_city.
 */
package su.priritia.pivnoidvor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.model.CheckableItem
import su.priritia.pivnoidvor.network.model.City

class FilterCityView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomListItemView<CheckableItem<City>>(context, attrs) {

    init {
        setMatchWrap()
    }

    override fun setData(model: CheckableItem<City>) {
        // The checkbox only mirrors model.checked here; this view sets no listener on it, so
        // nothing is written back to the model.
        cbFilterCity.isChecked = model.checked
        tvFilterCityName.text = model.item.cityName
    }


    private lateinit var cbFilterCity: AppCompatCheckBox
    private lateinit var tvFilterCityName: AppCompatTextView
    override fun build(v: FrameLayout) {
        cbFilterCity = v.findViewById(R.id.cbFilterCity)
        tvFilterCityName = v.findViewById(R.id.tvFilterCityName)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_filter_city
    }

}
