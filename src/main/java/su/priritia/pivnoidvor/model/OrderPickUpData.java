/*
 * Holds a pickup order's contact, date and time string, reports whether all three are set, and
 * parses the time string into hours and minutes with the shared time formatter.
 */
package su.priritia.pivnoidvor.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kotlin.Pair;

import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter;
import su.priritia.pivnoidvor.network.model.ContactModel;

public class OrderPickUpData {
    private ContactModel contact;
    /**
     * Zero means unset, since isValid treats a date of 0 as missing.
     */
    private long date;
    private String time;

    public OrderPickUpData() {
    }

    public ContactModel getContact() {
        return contact;
    }

    public void setContact(ContactModel contact) {
        this.contact = contact;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isValid() {
        return contact != null && date != 0 && time != null;
    }

    public Pair<Boolean, Pair<Integer, Integer>> getTimeAsPair() {
        return getTimeAsPair(time);
    }

    /**
     * Returns (failed, (hours, minutes)): the flag is false after a successful parse and true with
     * (0, 0) when time is null or cannot be parsed, so callers must check it before using the
     * numbers; only hour and minute of the parsed value are read.
     */
    public static Pair<Boolean, Pair<Integer, Integer>> getTimeAsPair(String time) {
        if (time != null) {
            try {
                SimpleDateFormat formatter = UtilsFormatter.getFormatterForTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(formatter.parse(time));

                // HOUR_OF_DAY runs from 0 to 23, so an afternoon time comes back as 14 rather than
                // 2.
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);

                return new Pair<Boolean, Pair<Integer, Integer>>(false, new Pair<Integer, Integer>(hours, minutes));
            } catch (ParseException e) {
                // The parse error is only printed; control falls through to the failure result
                // below.
                e.printStackTrace();
            }
        }
        return new Pair<Boolean, Pair<Integer, Integer>>(true, new Pair<Integer, Integer>(0, 0));
    }


}
