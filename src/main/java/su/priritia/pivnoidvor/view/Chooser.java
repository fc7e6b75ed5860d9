/*
 * Two-option radio switch whose labels come from ChooserType values and whose selection is
 * reported to an ICommand as the chosen ChooserType. build wires the RadioGroup listener once,
 * when the layout is inflated. The init variants then set the labels, the listener and optionally
 * the initial check, and the order of the last two decides whether the initial check is reported.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.helpers.icommand.ICommand;

public class Chooser extends CustomView {

    private static final String TAG = "Chooser";
    private RadioGroup rg;
    private RadioButton rbLeft;
    private RadioButton rbRight;
    private ICommand<Chooser.ChooserType> listener;
    private ChooserType left;
    private ChooserType right;

    public Chooser(Context context) {
        this(context, null);
    }

    public Chooser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMatchWrap();
    }
    @Override
    protected void build(FrameLayout root) {
        rg = root.findViewById(R.id.rgChooser);
        rbLeft = root.findViewById(R.id.tabLayout1);
        rbRight = root.findViewById(R.id.tabLayout2);

        // The checked id is compared against the two buttons. Any other id, or a null listener,
        // reports nothing.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    if (checkedId == rbLeft.getId()) {
                        listener.exec(left);
                    } else if (checkedId == rbRight.getId()) {
                        listener.exec(right);
                    }
                }
            }
        });
    }

    /**
     * Sets the listener before checking, so the initial check is reported to it, unless that
     * button was already checked and no change event fires.
     */
    public void init(ChooserType left, ChooserType right, boolean leftChecked, ICommand<Chooser.ChooserType> listener) {
        setState(left, right);
        setCheckedListener(listener);
        setChecked(leftChecked);
    }

    /**
     * Checks first and sets the listener afterwards, so the initial selection is applied without
     * being reported.
     */
    public void init(ChooserType left, ChooserType right, ICommand<Chooser.ChooserType> listener, boolean leftChecked) {
        setState(left, right);
        setChecked(leftChecked);
        setCheckedListener(listener);
    }

    /**
     * Leaves the checked state alone; nothing is reported until the user or setChecked changes it.
     */
    public void init(ChooserType left, ChooserType right, ICommand<Chooser.ChooserType> listener) {
        setState(left, right);
        setCheckedListener(listener);
    }

    public void setCheckedListener(ICommand<Chooser.ChooserType> listener) {
        this.listener = listener;
    }

    /**
     * Both values must be non-null, since their text resource ids are read at once.
     */
    public void setState(ChooserType left, ChooserType right) {
        this.left = left;
        this.right = right;
        rbLeft.setText(left.text);
        rbRight.setText(right.text);
    }

    /**
     * The RadioGroup unchecks the other button. Checking a button that is already checked raises
     * no change event.
     */
    public void setChecked(boolean isLeftChecked) {
        if (isLeftChecked) {
            rbLeft.setChecked(true);
        } else {
            rbRight.setChecked(true);
        }
    }

    public enum ChooserType {
        INFO_MAIN(R.string.main_info),
        INFO_ADDITIONAL(R.string.additional_info);

        private final int text;

        ChooserType(int text) {
            this.text = text;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_chooser;
    }
}
