/*
 * Creates the fragment for a screen key and its optional Bundle, as NavigatorActivity's navigator
 * requests.
 */
package su.priritia.flowcontrol.fragments

import android.os.Bundle

import androidx.fragment.app.Fragment

import su.priritia.flowcontrol.navigation.FragmentNavigator

interface IFragmentFabric<FS : FragmentNavigator.FBehavior<FB>, F : Fragment, FB> {

    fun newInstance(fragments: FS, data: Bundle?): F

}
