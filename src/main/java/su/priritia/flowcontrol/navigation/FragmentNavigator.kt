package su.priritia.flowcontrol.navigation

import android.os.Bundle

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import su.priritia.flowcontrol.commands.Command

/**
 * Keeps the stack of states with the Bundle and the fragment each was entered with. Every step
 * shows the top state's fragment in frameId by a transaction committed at once, then runs the
 * Router's command for that state with its Bundle. As on a back stack, a fragment covered by the
 * next one is detached (view dropped, instance kept) and attached again on back; a popped one is
 * removed. The FragmentManager back stack is not used.
 */
abstract class FragmentNavigator<FS : FragmentNavigator.ITag, C : Command>(
    private val router: Router<FS, C>,
    private val fragmentManager: FragmentManager,
    @IdRes private val frameId: Int
) {
    private val states = ArrayList<FS>()
    private val datas = ArrayList<Bundle?>()
    private val fragments = ArrayList<Fragment?>()
    private val popped = ArrayList<Fragment>()

    /**
     * The state on top of the stack, null before the first step.
     */
    val currentState: FS?
        get() = states.lastOrNull()

    abstract fun createFragment(screenKey: FS, data: Bundle?): Fragment

    /**
     * Returns false, and changes nothing, when only one state (or none) is left.
     */
    fun back(): Boolean {
        if (states.size <= 1) return false
        pop()
        showTop()
        return true
    }

    /**
     * Pops down to the topmost entry of state. A state that is not in the stack changes nothing.
     */
    fun backTo(state: FS) {
        if (!states.contains(state)) return
        while (states.last() != state) {
            pop()
        }
        showTop()
    }

    fun rootTo(state: FS, data: Bundle?) {
        while (states.isNotEmpty()) {
            pop()
        }
        push(state, data)
        showTop()
    }

    fun forwardTo(state: FS, data: Bundle?) {
        push(state, data)
        showTop()
    }

    /**
     * Puts state in place of the top one, so back skips the replaced state.
     */
    fun replaceTo(state: FS, data: Bundle?) {
        if (states.isNotEmpty()) pop()
        push(state, data)
        showTop()
    }

    private fun push(state: FS, data: Bundle?) {
        states.add(state)
        datas.add(data)
        fragments.add(null)
    }

    private fun pop() {
        states.removeAt(states.size - 1)
        datas.removeAt(datas.size - 1)
        fragments.removeAt(fragments.size - 1)?.let { popped.add(it) }
    }

    private fun showTop() {
        val state = states.last()
        val data = datas.last()
        val top = fragments.last() ?: createFragment(state, data).also { fragments[fragments.size - 1] = it }
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.findFragmentById(frameId)?.let {
            if (it !== top && it !in popped) if (it in fragments) transaction.detach(it) else transaction.remove(it)
        }
        popped.forEach { transaction.remove(it) }
        popped.clear()
        if (top.isDetached) transaction.attach(top) else if (!top.isAdded) transaction.add(frameId, top, state.tag)
        transaction.commitNowAllowingStateLoss()
        router.get(state)?.forward(data)
    }

    /**
     * Gives each state the tag its fragment is shown under.
     */
    interface ITag {
        val tag: String
    }

    /**
     * Gives each state its behaviour, of the app's own type FB.
     */
    interface FBehavior<FB> {
        val behavior: FB
    }
}
