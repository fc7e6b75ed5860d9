/*
 * Checks the day, month and year of a birth date and checks an 18-year age limit. The check
 * overloads and checkByFields join the three parts as "d.m.y" and parse that string again.
 * validate returns one verdict, while validateByFields returns one per field as {day, month,
 * year}. Both reject day 31 in short months and too-late days in February, but they use different
 * leap-year rules and only validate applies YEAR_MIN. The two is18YearsOld overloads measure age
 * differently: the int form adds 18 calendar years, and the EditText form subtracts a fixed
 * millisecond span.
 */
package su.priritia.pivnoidvor.helpers;

import android.widget.EditText;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Проверка даты
 */
public class BirthDateValidate {

    private final static String TAG = "BirthDateValidate";
    /**
     * The lower bound on the year, applied only in validate.
     */
    private final static int YEAR_MIN = 1900;

    /**
     * Проверка даты
     */
    public static boolean check(int dd, int mm, int yyyy) {
        // Int formatting drops leading zeros, so check(5, 4, 1990) becomes "5.4.1990".
        return validate(dd + "." + mm + "." + yyyy);
    }

    /**
     * Проверка даты
     */
    public static boolean check(EditText dd, EditText mm, EditText yyyy) {
        // Field text is joined as typed and keeps leading zeros, such as "04". That is why the
        // month checks compare both "4" and "04".
        return validate(dd.getText() + "." + mm.getText() + "." + yyyy.getText());
    }

    /**
     * Проверка даты
     */
    public static Boolean[] checkByFields(EditText dd, EditText mm, EditText yyyy) {
        return validateByFields(dd.getText() + "." + mm.getText() + "." + yyyy.getText());
    }

    /**
     * Альтернативная проверка даты на корректность
     */
    private static boolean validate(String date) {
        // split takes a regex, so the dot is quoted. Trailing empty parts are dropped: "12.5."
        // splits to {"12","5"}, arr[2] throws, and the method returns false.
        String[] arr = date.split(Pattern.quote("."));
        int dd;
        int yyyy;
        String string_dd;
        String string_mm;
        try {
            string_dd = arr[0];
            dd = Integer.parseInt(string_dd);
            string_mm = arr[1];
            yyyy = Integer.parseInt(arr[2]);

            int mm = Integer.parseInt(string_mm);
            // Month 0 and months above 12 are rejected here, before the year and day checks.
            if (mm == 0 || mm > 12) return false;

        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return false;
        }

        // год не может быть выше текущего - это бред
        if ((yyyy) > getCurrentYear()) return false;

        // не может быть меньше минимального - это бред
        if (yyyy < YEAR_MIN) return false;

        // The day must be between 1 and 31 before the month-length rules are applied.
        if ((dd) > 0 && (dd) < 32) {
            // в месяце может быть 28, 30 или 31 дней
            if (string_dd.equals("31") && (string_mm.equals("4") || string_mm.equals("6")
                    || string_mm.equals("9") || string_mm.equals("11") || string_mm.equals("04")
                    || string_mm.equals("06") || string_mm.equals("09"))) return false;
            // в феврале 29
            if (string_mm.equals("2") || string_mm.equals("02")) {
                // в високосном году день не больше 29
                if ((yyyy) % 4 == 0 && ((yyyy) % 100 != 0 || (yyyy) % 400 == 0)) {
                    // Gregorian leap rule: 2000 is a leap year, so 29.2.2000 passes, while 30 and
                    // 31 fail.
                    if (string_dd.equals("30") || string_dd.equals("31")) return false;
                } else {
                    // 1900 is a century year not divisible by 400, so 29.2.1900 is rejected here.
                    if (string_dd.equals("29") || string_dd.equals("30") || string_dd.equals("31")) return false;
                }
            }
            // Every range and month-length rule has passed.
            return true;
        }
        return false;
    }

    /**
     * Проверка даты на корректность, возврат статуса для каждого поля ввода
     */
    private static Boolean[] validateByFields(String date) {
        if (date == null) {
            return new Boolean[]{false, false, false};
        }
        String[] arr = date.split(Pattern.quote("."));
        // Empty fields give "..", which splits to length 0, so all three verdicts are false.
        if (arr.length == 0) {
            return new Boolean[]{false, false, false};
        }
        int dd;
        boolean dd_ok;
        int mm = 0;
        boolean mm_ok;
        String string_mm = null;
        int yyyy;
        boolean yyyy_ok;
        String string_dd = null;
        // Each part is parsed in its own try block, so one bad field marks only itself false and
        // leaves its value at 0. Since arr is not empty here, string_dd is always set.
        try {
            string_dd = arr[0];
            dd = Integer.parseInt(string_dd);
            dd_ok = true;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            dd = 0;
            dd_ok = false;
        }
        try {
            string_mm = arr[1];
            mm = Integer.parseInt(string_mm);
            mm_ok = true;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            mm = 0;
            mm_ok = false;
        }
        try {
            yyyy = Integer.parseInt(arr[2]);
            yyyy_ok = true;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            yyyy = 0;
            yyyy_ok = false;
        }

        // в месяце может быть 28, 30 или 31 дней
        if (string_dd.equals("31") && string_mm != null && (string_mm.equals("4") || string_mm.equals("6")
                || string_mm.equals("9") || string_mm.equals("11") || string_mm.equals("04")
                || string_mm.equals("06") || string_mm.equals("09"))) dd_ok = false;

        // в феврале 29
        if (string_mm != null && (string_mm.equals("2") || string_mm.equals("02"))) {
            // в високосном году день не больше 29
            if (yyyy % 4 == 0) {
                // The leap check uses only divisibility by 4, so 29.2.1900 passes the day check
                // here although validate rejects it. dd_ok is overwritten, but a day that failed
                // to parse keeps dd at 0 and still fails.
                dd_ok = !string_dd.equals("30") && !string_dd.equals("31");
            } else {
                dd_ok = !string_dd.equals("29") && !string_dd.equals("30") && !string_dd.equals("31");
            }
        }

        // Returns the verdicts in the order {day, month, year}. The year has only an upper bound
        // here.
        return new Boolean[]{
                (dd > 0 && dd < 32 && dd_ok),
                string_mm == null ? mm_ok = false : (mm != 0 && mm <= 12 && mm_ok),
                (yyyy <= (getCurrentYear()) && yyyy_ok),
        };
    }

    /**
     * Возвращает текущий год
     */
    private static int getCurrentYear() {
        // Uses the default time zone and locale calendar.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * mm is passed straight to Calendar.MONTH, which is zero-based, so May must be given as 4.
     */
    public static boolean is18YearsOld(int dd, int mm, int yyyy) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, yyyy);
        c.set(Calendar.MONTH, mm);
        c.set(Calendar.DAY_OF_MONTH, dd);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long currentTime = System.currentTimeMillis();
        // The 18th birthday, leap days included.
        c.add(Calendar.YEAR, 18);
        return currentTime >= c.getTimeInMillis();
    }

    /**
     * Any empty or non-numeric field makes parseInt throw, and the method returns false.
     */
    public static boolean is18YearsOld(EditText dd, EditText mm, EditText yyyy) {
        boolean res = false;
        int idd;
        int imm;
        int iyyyy;
        try {
            idd = Integer.parseInt(dd.getText().toString());
            imm = Integer.parseInt(mm.getText().toString());
            iyyyy = Integer.parseInt(yyyy.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, iyyyy);
        // месяц в поле ввода 1-12, в Calendar 0-11
        c.set(Calendar.MONTH, imm - 1);
        // Calendar is lenient by default, so day 31 in April rolls over to 1 May instead of
        // failing.
        c.set(Calendar.DAY_OF_MONTH, idd);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long t = c.getTimeInMillis();
        long currentTime = System.currentTimeMillis();
        // 18 лет - 567648000000L; 21 год - 662688000000L;
        long limit = 567648000000L;
        // The limit is 18 × 365 days × 86 400 000 ms = 567 648 000 000. Leap days are not counted,
        // so this turns true one day early for each leap day crossed, usually 4 or 5 days before
        // the 18th birthday.
        if (currentTime - t >= limit) res = true;
        return res;
    }

}
