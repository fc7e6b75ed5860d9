/*
 * State model for a button that switches between enabled and disabled backgrounds and text colors,
 * can be marked as working, and carries a click listener. Each state setter stores its value and
 * then calls update, which notifies a registered update listener so the view can re-render from
 * the getters. With autoReset set, every update first clears working. Setters return this, so
 * configuration can be chained.
 */
package su.priritia.pivnoidvor.model;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;

public class WorkingButtonModel {
    /**
     * Drawable resource ids: the active one is used while enabled, the default one while disabled.
     */
    private final int activeBackground;
    private final int defaultBackground;

    private String buttonText;

    private boolean enabled;
    private boolean working;
    /**
     * Set only by setTextColor; otherwise it stays false and both color fields keep 0.
     */
    private boolean disabledAlpha;
    /**
     * With an update listener present, update clears working before notifying, so setWorking(true)
     * is undone before the listener even runs.
     */
    private boolean autoReset;
    private int disabledTextColor;
    private int normalTextColor;

    private ICommandVoid updateListener;
    private ICommandVoid bListener;

    public WorkingButtonModel(int activeBackground, int defaultBackground) {
        this.activeBackground = activeBackground;
        this.defaultBackground = defaultBackground;
    }

    public WorkingButtonModel(int activeBackground, int defaultBackground, ICommandVoid listener) {
        this.activeBackground = activeBackground;
        this.defaultBackground = defaultBackground;
        this.bListener = listener;
    }

    /**
     * Yellow variant: the clickable yellow drawable while enabled, the disabled yellow shape
     * otherwise.
     */
    public static WorkingButtonModel yellow() {
        return new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled);
    }

    public static WorkingButtonModel yellow(ICommandVoid listener) {
        return new WorkingButtonModel(R.drawable.clickable_button_yellow, R.drawable.shape_yellow_button_disabled, listener);
    }

    public WorkingButtonModel setButtonListener(ICommandVoid listener) {
        this.bListener = listener;
        return this;
    }

    public WorkingButtonModel setUpdateListener(ICommandVoid listener) {
        updateListener = listener;
        return this;
    }

    public WorkingButtonModel setAutoReset() {
        autoReset = true;
        return this;
    }

    public WorkingButtonModel setTextColor(int normal, int disabled) {
        disabledAlpha = true;
        disabledTextColor = disabled;
        normalTextColor = normal;
        return this;
    }

    public void update() {
        // Without an update listener nothing happens, autoReset included, so state changes just
        // stay stored until the getters are read.
        if (updateListener != null) {
            if (autoReset) working = false;
            updateListener.exec();
        }
    }

    public int getBackground() {
        if (enabled) return activeBackground;
        else return defaultBackground;
    }

    /**
     * Clickability follows enabled only; the working flag does not affect it.
     */
    public boolean getClickable() {
        return enabled;
    }


    public boolean isWorking() {
        return working;
    }

    public WorkingButtonModel setWorking(boolean working) {
        this.working = working;
        update();
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public WorkingButtonModel setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
        return this;
    }

    public boolean isDisabledAlpha() {
        return disabledAlpha;
    }

    public int getDisabledTextColor() {
        return disabledTextColor;
    }

    public int getNormalTextColor() {
        return normalTextColor;
    }

    /**
     * For example, after setTextColor(n, d) an enabled button returns n and a disabled one returns
     * d; without that call both are 0.
     */
    public int getCurrentTextColor() {
        return enabled ? normalTextColor : disabledTextColor;
    }

    public ICommandVoid getListener() {
        return bListener;
    }

    public String getButtonText() {
        return buttonText;
    }

    public WorkingButtonModel setButtonText(String buttonText) {
        this.buttonText = buttonText;
        update();
        return this;
    }
}
