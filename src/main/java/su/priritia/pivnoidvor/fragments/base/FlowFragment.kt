/*
 * Base fragment that inflates a layout, binds its views and hands over results stored in
 * Controller for a screen type. onCreateView runs getLayout, initViews and the legacy
 * onCreateView(v) in that order, so subclasses can use bound views in the last step.
 */
package su.priritia.pivnoidvor.fragments.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import su.priritia.pivnoidvor.Controller

abstract class FlowFragment : Fragment() {

    /**
     * Assigned by FragmentFabric right after construction; reading it before then throws.
     */
    lateinit var behavior: FragmentBehavior

    protected abstract fun getFragmentType(): Fragments

    protected abstract fun getLayout(): Int

    protected abstract fun initViews(v: View)

    @Deprecated("use onViewCreated")
    protected open fun onCreateView(v: View) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(getLayout(), container, false)
        initViews(v)
        onCreateView(v)
        return v
    }

    open fun tryCheckFragmentResult(from: Fragments) {
        checkResult(from)
    }

    private fun checkResult(Fragments: Fragments) {
        val frc = Controller.fragmentResults()
        // onResult runs only when a result is stored for that type, and it receives the value
        // popResult returns.
        if (frc.haveResult(Fragments)) {
            onResult(frc.popResult(Fragments))
        }
    }

    open fun onResult(result: Any?) {
        // when result ordered this callback needed
    }
}
