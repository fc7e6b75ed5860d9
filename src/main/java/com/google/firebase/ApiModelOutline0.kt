/*
 * Exposes newer Android platform calls as plain top-level functions, each of which only forwards
 * its arguments to one framework or Material view method and returns the result unchanged. No
 * function checks the device's API level, so callers must do that before calling.
 */
package com.google.firebase

import android.content.Context
import android.content.res.TypedArray
import android.content.res.loader.ResourcesLoader
import android.util.AttributeSet
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import dalvik.system.DelegateLastClassLoader

/**
 * The new loader holds no resource providers until some are added to it.
 */
fun createResourcesLoader(): ResourcesLoader {
        return ResourcesLoader()
    }
/**
 * Returns null while the layout is not attached to a window.
 */
fun getWindowInsets(layout: android.widget.FrameLayout): WindowInsets? {
        return layout.getRootWindowInsets()
    }
fun getAutofillId(layout: TextInputLayout): AutofillId? {
        return layout.getAutofillId()
    }
/**
 * The loader searches its own path `s` for classes before it asks the parent `loader`.
 */
fun createDelegateLastClassLoader(s: String, loader: ClassLoader?): DelegateLastClassLoader {
        return DelegateLastClassLoader(s, loader)
    }
fun noOpFirst() {}
/**
 * Records how each attribute was resolved so layout inspection tools can show it.
 */
fun saveAttributeData(pager: ViewPager2, context: Context, attrs: IntArray, attributeSet: AttributeSet?, typedArray: TypedArray, defStyleAttr: Int, defStyleRes: Int) {
        pager.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, defStyleRes)
    }
fun setKeyboardCluster(layout: AppBarLayout, enabled: Boolean) {
        layout.setKeyboardNavigationCluster(enabled)
    }
fun setAmbientShadowColor(bar: BottomAppBar, color: Int) {
        bar.setOutlineAmbientShadowColor(color)
    }
fun setDefaultFocusHighlight(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }
/**
 * Forwards the system's autofill request unchanged; `flags` is passed straight through.
 */
fun provideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillStructure(structure, flags)
    }
fun noOpSecond() {}
fun setSpotShadowColor(bar: BottomAppBar, color: Int) {
        bar.setOutlineSpotShadowColor(color)
    }
/**
 * Same forwarding as above, but for the virtual structure hook.
 */
fun provideVirtualAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
