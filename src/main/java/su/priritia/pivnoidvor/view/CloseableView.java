/*
 * Dismissible hint card that shows a main text and an additional text from a CloseableHint. It
 * collapses its root layout with an animation when the close button is pressed. build attaches the
 * close handler as soon as the layout is inflated, so the button works even before setData.
 * setData fills the texts and installs the same handler again.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.helpers.utils.AnimationUtils;
import su.priritia.pivnoidvor.model.CloseableHint;

public class CloseableView extends CustomView {

    private static final String TAG = "CloseableView";
    private LinearLayout llRoot;
    private TextView tvMainText;
    private TextView tvAdditionalText;
    /**
     * The project's own Button, so its click listener goes to that button's inner background view.
     */
    private Button btHintClose;

    public CloseableView(Context context) {
        this(context, null);
    }

    public CloseableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloseableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    /**
     * build has already run from the CustomView constructor, so the views exist. The hint must be
     * non-null.
     */
    public void setData(CloseableHint hint) {
        tvMainText.setText(hint.getMainText());
        tvAdditionalText.setText(hint.getAdditionalText());
        btHintClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: ");
                // Collapses llRoot, the inflated inner layout, not this frame itself.
                AnimationUtils.collapse(llRoot);
            }
        });
    }

    @Override
    protected void build(FrameLayout root) {
        llRoot = root.findViewById(R.id.llRoot);
        tvMainText = root.findViewById(R.id.tvMainText);
        tvAdditionalText = root.findViewById(R.id.tvAdditionalText);
        btHintClose = root.findViewById(R.id.btHintClose);
        btHintClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: ");
                AnimationUtils.collapse(llRoot);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_closeable_hint;
    }

}
