/*
 * Button with a busy state driven by a WorkingButtonModel. The model supplies the enabled, working
 * and clickable flags, the colours, the text and the click action, and the view mirrors them.
 * setData stores the model and calls init, which registers itself as the model's update listener,
 * so every model update reruns the whole binding. A click while enabled and idle marks the model
 * working before running the action. In the working state the text is hidden and a progress bar
 * fades in; leaving that state fades the bar out and restores the text.
 */
package su.priritia.pivnoidvor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.model.WorkingButtonModel;

public abstract class WorkingButtonView extends CustomListItemView<WorkingButtonModel> {

    private static final long ANIM_TIME = 350;
    private static final String TAG = "WorkingButtonView";

    private WorkingButtonModel model;
    /**
     * Label to restore after the busy state. It comes from the XML attribute, or is captured from
     * the button the first time the text is hidden.
     */
    private String originalText;
    protected TextView tvButton;
    protected ProgressBar progress;

    public WorkingButtonView(Context context) {
        this(context, null);
    }

    public WorkingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();

        // Runs after build, so tvButton exists. Index 0 is the first attribute of
        // R.styleable.WorkingButtonView.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WorkingButtonView, defStyleAttr, 0);
        String text = ta.getString(0);
        if (text != null) {
            originalText = text;
            setButtonText(text);
        }

        ta.recycle();
    }

    @Override
    public void setData(WorkingButtonModel model) {
        this.model = model;
        init();
    }

    private void init() {

        // Each update from the model calls init again, which rebinds the states, the text and the
        // click handler.
        model.setUpdateListener(new ICommandVoid() {
            @Override
            public void exec() {
                init();
            }
        });
        updateEnabledState();
        updateWorkingState();
        if (model.getButtonText() != null) {
            setButtonText(model.getButtonText());
        }
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: " + (getButtonListener() != null) + " " + (!isWorkingState()) + " " + isEnabledState());
                // Once working is set, further clicks are ignored until the model leaves that
                // state, which blocks repeated taps.
                if (getButtonListener() != null && !isWorkingState() && isEnabledState()) {
                    // Set before the action runs, so the action already sees the button as busy.
                    // If setWorking triggers the update listener, init reruns and the progress bar
                    // fades in.
                    model.setWorking(true);
                    getButtonListener().exec();
                }
            }
        });
    }

    private void updateWorkingState() {
        tvButton.setClickable(getClickableState());
        updateProgressAnim();
    }

    private void updateProgressAnim() {
        // Runs on every init, so an idle button also replays the fade-out and restores the text
        // each time the model updates.
        if (isWorkingState()) {
            hideText();
            anim(progress, true, null);
        } else if (!isWorkingState()) {
            anim(progress, false, new ICommand<Void>() {
                @Override
                public void exec(Void data) {
                    showText();
                }
            });
        }
    }

    private void updateProgressNoAnim() {
        if (isWorkingState()) {
            progress.setVisibility(VISIBLE);
            hideText();
        } else if (!isWorkingState()) {
            progress.setVisibility(GONE);
            showText();
        }
    }

    /**
     * Fades target's alpha from 0 to 1 when showing, or from 1 to 0 when hiding, over ANIM_TIME
     * ms. The follow-up runs after the same delay through a Handler rather than an animator end
     * callback.
     */
    private void anim(final View target, final boolean show, final ICommand<Void> animEndListener) {
        if (show) {
            target.setVisibility(View.VISIBLE);
            target.setAlpha(0);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(target,
                View.ALPHA, show ? 0f : 1f, show ? 1f : 0f);
        animator.setDuration(ANIM_TIME);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        // new Handler() binds to the calling thread's Looper, so this must run on the main thread
        // or another Looper thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the model became working again during the fade-out, the bar stays visible and
                // the text stays hidden.
                if (!show && isWorkingState()) return;
                if (!show) {
                    target.setAlpha(1);
                    target.setVisibility(View.GONE);
                }

                if (animEndListener != null) animEndListener.exec(null);
            }
        }, ANIM_TIME);
    }

    public void setButtonText(String text) {
        tvButton.setText(text);
    }

    public void setButtonText(int textId) {
        tvButton.setText(textId);
    }

    private void showText() {
        if (originalText != null) {
            tvButton.setText(originalText);
        }
    }

    /**
     * Captures the current label only when none is stored yet. Later changes made through
     * setButtonText are not captured.
     */
    private void hideText() {
        if (originalText == null) {
            originalText = tvButton.getText().toString();
        }
        tvButton.setText("");
    }

    /**
     * Background and clickability are taken from the model on every call. The text colour is
     * updated only when the model's isDisabledAlpha flag is set.
     */
    public void updateEnabledState() {
        tvButton.setBackground(getResources().getDrawable(getCurrentBackground()));
        tvButton.setClickable(getClickableState());
        if (model.isDisabledAlpha())
            tvButton.setTextColor(getResources().getColor(getCurrentTextColor()));
    }

    private boolean getClickableState() {
        return model.getClickable();
    }

    private int getCurrentTextColor() {
        return model.getCurrentTextColor();
    }

    private int getCurrentBackground() {
        return model.getBackground();
    }

    private ICommandVoid getButtonListener() {
        return model.getListener();
    }

    private boolean isEnabledState() {
        return model.isEnabled();
    }

    private boolean isWorkingState() {
        return model.isWorking();
    }

}
