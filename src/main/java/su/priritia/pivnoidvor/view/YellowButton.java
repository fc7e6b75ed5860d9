/*
 * Concrete WorkingButtonView built on the yellow_button layout, with its label and progress bar
 * found by id in build. It sizes itself to wrap content, replacing the match-width params set by
 * the parent constructor.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import su.priritia.pivnoidvor.R;

public class YellowButton extends WorkingButtonView {

    public YellowButton(Context context) {
        this(context, null);
    }

    public YellowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YellowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWrapWrap();
    }

    @Override
    protected void build(FrameLayout root) {
        tvButton = root.findViewById(R.id.tvLoginButton);
        progress = root.findViewById(R.id.progress);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.yellow_button;
    }

}
