/*
 * Composite button that inflates view_button and sends click, touch and clickable settings to the
 * inner background view rather than the outer frame. The outer frame only hosts the layout. An
 * optional icon is read from the first styleable attribute at construction, and setIcon can swap
 * it later.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import su.priritia.pivnoidvor.R;

public class Button extends CustomView {

    private static final String TAG = "Button";
    protected View vgBackground;
    protected AppCompatImageView ivIcon;

    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // build has already run inside the super constructor, so ivIcon exists by the time setIcon
        // is called here. Index 0 is the first attribute declared in R.styleable.Button.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Button, defStyleAttr, 0);
        Drawable icon = ta.getDrawable(0);

        if (icon != null) {
            setIcon(icon);
        }
        ta.recycle();
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        vgBackground.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener){
        vgBackground.setOnTouchListener(onTouchListener);
    }

    @Override
    public void setClickable(boolean clickable) {
        vgBackground.setClickable(clickable);
    }

    @Override
    protected void build(FrameLayout root) {
        vgBackground = root.findViewById(R.id.vgBackground);
        ivIcon = root.findViewById(R.id.ivIcon);
    }

    public void setIcon(Drawable icon) {
        ivIcon.setImageDrawable(icon);
    }

    public void setIcon(int iconId) {
        ivIcon.setImageDrawable(getResources().getDrawable(iconId));
    }

    /**
     * Only changes opacity, to 40% when false; clickability and listeners stay as they are.
     */
    public void enabled(boolean enabled) {
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_button;
    }

}
