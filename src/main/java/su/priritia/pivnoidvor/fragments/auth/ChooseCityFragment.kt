/*
 * Shows the city list as radio buttons, narrows it by the search field, and applies the picked
 * city when the accept button is pressed. Each text change reads mainViewModel.cities again,
 * filters it on the main thread and rebuilds the buttons. It then binds the check listener to that
 * new list, so a button's child index maps to the same position in that list. The accept button
 * stays disabled until a button is checked.
 */
package su.priritia.pivnoidvor.fragments.auth

import android.os.Bundle
import android.text.Editable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Function
import org.greenrobot.eventbus.EventBus
import su.priritia.flowcontrol.helpers.ArgsBuilder
import su.priritia.pivnoidvor.Controller
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.events.CitySelectedEvent
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.utils.isNullOrEmptyOrBlank
import su.priritia.pivnoidvor.helpers.viewlisteners.LambdaTextWatcher
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class ChooseCityFragment : BaseFragment() {
    private lateinit var toolbar: Toolbar
    private lateinit var etSearch: AppCompatEditText
    private lateinit var radioGroup: RadioGroup
    private lateinit var buttonAccept: AppCompatTextView
    /**
     * City matching the checked button; null until the user checks one, and read by the accept
     * handler.
     */
    private var selectedCity: City? = null
    /**
     * Read from the arguments in onCreate; true stores the pick in Controller.city, false sends it
     * through setProfileCityGeoRequest instead.
     */
    private var changeCityGeo = false

    override fun getFragmentType() = Fragments.CHOOSE_CITY_FROM_LIST
    override fun getLayout() = R.layout.fragment_choose_city

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.toolbar)
        etSearch = v.findViewById(R.id.etSearch)
        radioGroup = v.findViewById(R.id.rgChooseCity)
        buttonAccept = v.findViewById(R.id.choose_city_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideKeyboardForced()
        changeCityGeo = ArgsBuilder.create(arguments).bool()
    }

    override fun onCreateView(v: View) {
        setListeners()
        // Runs after initViews in FlowFragment.onCreateView, so the lateinit views are already
        // bound here.
        getData()
    }

    private fun getData() {
        // The mapper holds the live Editable and reads its text when the list arrives, not when
        // this chain is built.
        mainViewModel.cities
              .observeOn(AndroidSchedulers.mainThread())
              .map(SearchFilterMapper(etSearch.text))
              .subscribe(SimpleSingle { cities -> addCitiesRadioButtons(cities) })
    }

    private fun addCitiesRadioButtons(cities: List<City>) {
        // Clearing first keeps child index i equal to list position i, which the check listener
        // relies on.
        radioGroup.removeAllViews()
        for (city in cities) {
            val rb = AppCompatRadioButton(ContextThemeWrapper(context, R.style.RbChooseCity), null, 0)
            rb.isClickable = true
            rb.text = city.cityName
            // RadioGroup tracks the checked button by id, so each button gets a fresh id before it
            // is added.
            rb.id = View.generateViewId()
            val params = RadioGroup.LayoutParams(
                  RadioGroup.LayoutParams.MATCH_PARENT,
                  RadioGroup.LayoutParams.WRAP_CONTENT
            )

            val margin = radioGroup.resources.getDimensionPixelSize(R.dimen.size_16)
            params.setMargins(margin, 0, margin, 0)

            radioGroup.addView(rb, params)
        }
        // Rebinds the listener so indexes resolve against this filtered list, not an earlier one.
        setRadioGroupListener(cities)
    }

    private fun setRadioGroupListener(cities: List<City>) {
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val button = group.findViewById<View>(checkedId) as AppCompatRadioButton
            // getOrNull gives null instead of throwing when the index has no city in the list.
            selectedCity = cities.getOrNull(radioGroup.indexOfChild(button))
            updateYellowButtonVisibility()
        }
    }

    private fun profileSetCityId(cityId: Int?) {
        // A missing id is passed on as 0.
        mainViewModel.onCatalogCitySelect(cityId ?: 0)
    }

    private fun setListeners() {
        buttonAccept.setOnClickListener {
            // The event goes out and the view model gets the id before Controller is updated and
            // the screen closes.
            EventBus.getDefault().post(CitySelectedEvent(selectedCity))
            profileSetCityId(selectedCity?.id)
            if (changeCityGeo) {
                Controller.city = selectedCity
            } else {
                setProfileCityGeoRequest(selectedCity)
            }
            Controller.showGeoDialog = false
            back()
        }
        updateYellowButtonVisibility()

        toolbar.setLeftButton(
              ToolbarButton.BACK,
              { back() }
        )

        etSearch.addTextChangedListener(LambdaTextWatcher { getData() })
    }

    /**
     * -1 is RadioGroup's value for no checked button, so the button is enabled only after a pick.
     */
    private fun updateYellowButtonVisibility(enabled: Boolean = radioGroup.checkedRadioButtonId != -1) {
        buttonAccept .isEnabled = enabled
    }

    /**
     * Keeps cities whose name contains the query, ignoring case, in their original order; a null,
     * empty or blank query keeps the whole list. Example: the query "bur" keeps "Ekaterinburg" and
     * drops "Kazan".
     */
    private class SearchFilterMapper(val editable: Editable?) : Function<List<City>, List<City>> {

        override fun apply(t: List<City>): List<City> {

            val outCityList = ArrayList<City>()

            for (i in t.indices) {

                val isNullOrEmptyOrBlank = editable.isNullOrEmptyOrBlank()

                val isSuitable = isNullOrEmptyOrBlank || t[i].cityName.contains(editable.toString(), true)

                if (isSuitable) {
                    outCityList.add(t[i])
                }
            }

            return outCityList
        }
    }
}
