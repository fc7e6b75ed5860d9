/*
 * Base for views that inflate their own layout into themselves. Each constructor inflates
 * getLayoutRes into this frame and hands the result to build. This runs inside the super
 * constructor, before subclass field initialisers, so getLayoutRes and build may use only the
 * inflated views. Fields assigned in build must not have initialisers of their own, or those
 * initialisers would overwrite them.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CustomView extends FrameLayout {

    public CustomView(Context context) {
        super(context);
        build(getLayout());
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(getLayout());
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(getLayout());
    }

    protected FrameLayout getLayout() {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the cast holds.
        return (FrameLayout) LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
    }

    protected abstract int getLayoutRes();

    protected abstract void build(FrameLayout root);

    /**
     * Sets plain ViewGroup params, replacing any set before.
     */
    protected void setMatchWrap() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void setWrapWrap() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void setMatchMatch() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
