/*
 * Model for one calendar day cell: its text plus current-day, current-month and selected flags,
 * set once through a builder, and an optional listener that update() fires so a bound view can
 * refresh.
 */
package su.priritia.pivnoidvor.model;

import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;

public class CalendarDayModel {
    private String text;
    private boolean isCurrentDay;
    private boolean isCurrentMonth;
    private boolean isSelected;

    private ICommandVoid updateListener;

    /**
     * Private so that instances come only from builder().
     */
    private CalendarDayModel() {
        // private construct
    }

    public static Builder builder() {
        // Creates the model first and returns an inner Builder tied to it, so each builder call
        // writes straight into that instance's fields.
        return new CalendarDayModel().new Builder();
    }

    public void update() {
        // With no listener registered, update does nothing.
        if (updateListener != null) {
            updateListener.exec();
        }
    }

    public String getText() {
        return text;
    }

    public boolean isCurrentDay() {
        return isCurrentDay;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setUpdateListener(ICommandVoid updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Not a copying builder: each setter changes the enclosing model and build returns that same
     * instance, so calling build twice gives one shared object.
     */
    public class Builder {
        public Builder text(String text) {
            CalendarDayModel.this.text = text;
            return this;
        }

        public Builder currentDay(boolean isCurrentDay) {
            CalendarDayModel.this.isCurrentDay = isCurrentDay;
            return this;
        }

        public Builder currentMonth(boolean isCurrentMonth) {
            CalendarDayModel.this.isCurrentMonth = isCurrentMonth;
            return this;
        }

        public Builder selected(boolean isSelected) {
            CalendarDayModel.this.isSelected = isSelected;
            return this;
        }

        public CalendarDayModel build() {
            return CalendarDayModel.this;
        }
    }
}
