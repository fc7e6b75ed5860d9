/*
 * Once the splash animation is built, LoadUserIfTokenExist runs with the context, mainViewModel
 * and arguments. Its callback switches, with ROOT_TO, to the fragment type named in the returned
 * bundle, and then passes any carried link to the deep-link handlers.
 */
package su.priritia.pivnoidvor.fragments.splash

import android.view.View

import su.priritia.flowcontrol.navigation.Operations
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.LoadUserIfTokenExist
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkTypeHandler
import su.priritia.pivnoidvor.helpers.deeplinks.DeepLinkUriHandler
import su.priritia.pivnoidvor.view.SplashAnimationView

class LoadingFragment : BaseFragment() {

    private lateinit var splashAnimationView: SplashAnimationView
    override fun getFragmentType() = Fragments.LOADING

    override fun initViews(v: View) {
        splashAnimationView = v.findViewById(R.id.splashAnimationView)
    }

    override fun getLayout(): Int {
         return R.layout.fragment_splash_animation
    }

    override fun onCreateView(v: View) {
        splashAnimationView.build {
            // A null bundle, a missing FRAGMENTS_TYPE, or a value that is not a Fragments all lead
            // to AUTH_PHONE. The bundle is passed on to the next screen. check() starts the work.
            LoadUserIfTokenExist(
                context,
                mainViewModel,
                arguments
            ) { data ->
                switchFragment(
                    (data?.getSerializable("FRAGMENTS_TYPE") as? Fragments) ?: Fragments.AUTH_PHONE,
                    Operations.ROOT_TO,
                    data
                )
                // A link carried from the start opens above the screen chosen here.
                data?.getString("link")?.let { link ->
                    DeepLinkUriHandler { it.forEach { (state, args) -> DeepLinkTypeHandler().invoke(state, args) } }.invoke(link)
                }
            }.check()
        }
    }
}
