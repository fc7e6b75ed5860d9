/*
 * Base activity that shows screens as fragments inside the frame given by frameId, moving between
 * them through a FragmentNavigator. onCreate first builds the fabric, router and navigator, then
 * lets the subclass set up its states, and only then calls create. Screen changes arrive as
 * SwitchFragmentEvent objects, each mapped onto one navigator call. The back button walks the
 * navigator before the activity may finish.
 */
package su.priritia.flowcontrol.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import org.greenrobot.eventbus.EventBus

import su.priritia.flowcontrol.commands.BundleCommand
import su.priritia.flowcontrol.events.SwitchFragmentEvent
import su.priritia.flowcontrol.events.SwitchFragmentForResultEvent
import su.priritia.flowcontrol.fragments.IFragmentFabric
import su.priritia.flowcontrol.navigation.FragmentNavigator
import su.priritia.flowcontrol.navigation.Operations
import su.priritia.flowcontrol.navigation.Router

@SuppressLint(value = ["Registered"])
abstract class NavigatorActivity<FS, F : Fragment, FF : IFragmentFabric<FS, F, FB>, FB> : AppCompatActivity() where FS : Enum<FS>, FS : FragmentNavigator.ITag, FS : FragmentNavigator.FBehavior<FB> {
    private val TAG = NavigatorActivity::class.toString()
    protected lateinit var navigator: FragmentNavigator<FS, BundleCommand>
    protected lateinit var fabric: FF
    protected lateinit var router: Router<FS, BundleCommand>

    @IdRes
    abstract fun frameId(): Int

    protected abstract fun initStates()

    abstract fun createFabric(): FF

    abstract fun create(savedInstanceState: Bundle?)

    protected abstract fun isCanFinish(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initRoute runs before create, so a subclass's create can already use navigator, fabric
        // and router.
        initRoute()
        create(savedInstanceState)
    }

    protected fun initRoute() {
        Log.v(TAG, "initRoute")
        fabric = createFabric()
        router = Router()
        // Entries left in the fragment manager's back stack are popped, so the new navigator does
        // not sit on top of them.
        if (supportFragmentManager.backStackEntryCount != 0) {
            Log.w(TAG, "we have a stack! clear it")
            val count = supportFragmentManager.backStackEntryCount
            for (i in 0 .. count) {
                supportFragmentManager.popBackStack()
            }
        }
        // The navigator asks the fabric for each fragment, so createFabric must have run before
        // this point.
        navigator = object : FragmentNavigator<FS, BundleCommand>(router, supportFragmentManager, frameId()) {
            override fun createFragment(screenKey: FS, data: Bundle?): F {
                return fabric.newInstance(screenKey, data)
            }
        }
        initStates()
    }

    protected fun switchFragment(event: SwitchFragmentEvent<FS>) {
        when (event.operation) {
            Operations.BACK -> navigator.back()
            Operations.BACK_TO -> navigator.backTo(event.state)
            Operations.ROOT_TO -> navigator.rootTo(event.state, event.data)
            Operations.FORWARD_TO -> navigator.forwardTo(event.state, event.data)
            Operations.REPLACE_TO -> navigator.replaceTo(event.state, event.data)
        }
    }

    protected fun switchForResult(event: SwitchFragmentForResultEvent<FS>) {
        navigator.forwardTo(event.to, null)
    }

    protected fun setResult() {
        navigator.back()
    }

    override fun onStart() {
        super.onStart()
        // The activity is registered only between onStart and onStop, so EventBus does not deliver
        // events to it while it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        Log.v(TAG, "canBack")

        // If the navigator reports it did not go back, isCanFinish decides whether the activity
        // closes; otherwise the press is ignored.
        if (!navigator.back()) {
            if (isCanFinish()) {
                finish()
            }
        }
    }
}
