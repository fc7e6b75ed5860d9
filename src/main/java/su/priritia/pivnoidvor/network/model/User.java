/*
 * Gson-mapped profile of the account holder, with helpers that turn the raw birthday string and
 * the balance into display values. Deserialization fills the public fields by their serialized
 * names. fromProfileInfo and updateUser instead copy values from an UpdatedUser, overwriting name,
 * gender, birthday, phone, email and balance while leaving accountId and cards as they were.
 * Gender is stored as a description string and is resolved through Consts.Gender both when written
 * and when read back as a type.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter;

public class User {

    @SerializedName("AccountId")
    public int accountId;

    @SerializedName("FullName")
    public String fullName;

    @SerializedName("Gender")
    public String gender;

    @SerializedName("Birthday")
    public String birthday;

    @SerializedName("PhoneMobile")
    public String phoneMobile;

    @SerializedName("Balance")
    public double balance;

    @SerializedName("Email")
    public String email;

    @SerializedName("Cards")
    public List<Card> cards;

    /**
     * Starts from an empty User, so accountId stays 0 and cards stays null, and fills the other
     * fields through the UpdatedUser built from info.
     */
    public static User fromProfileInfo(ProfileInfo info) {
        User user = new User();
        user.updateUser(new UpdatedUser(info));
        return user;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Splits on a literal hyphen, so "2017-10-19T09:23:35.01" gives "2017", "10" and
     * "19T09:23:35.01", and the result is {"19", "10", "2017"} as day, month, year. Any failure,
     * such as a null birthday or too few parts, is printed, and the array is returned with "0" in
     * every slot not filled before the failure.
     */
    public String[] getBirthDateAsArray() {
        String[] result = {"0", "0", "0"};
        try {
            String[] split = birthday.split(Pattern.quote("-")); //"2017-10-19T09:23:35.01"
            result[0] = split[2].substring(0, 2); //19
            result[1] = split[1];
            result[2] = split[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the parts from a Calendar in the default time zone. The day is unpadded while the
     * month is zero-padded, so 5 March 1990 gives {"5", "03", "1990"}. Calendar.MONTH counts from
     * zero, hence the +1.
     */
    public String[] getBirthDateAsArraySafe() {
        Date date = UtilsFormatter.getDateFromServerTime2(birthday);
        String[] result = new String[3];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        result[0] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        result[1] = String.format(new Locale("ru"), "%02d", calendar.get(Calendar.MONTH) + 1);
        result[2] = String.valueOf(calendar.get(Calendar.YEAR));

        return result;
    }

    public Consts.Gender getGenderAsType() {
        return Consts.Gender.find(gender);
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public double getBalance() {
        return balance;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * Drops the fractional part of balance toward zero, so 125.9 gives 125 points.
     */
    public int getPoints() {
        return Double.valueOf(balance).intValue();
    }

    public String getEmail() {
        return email;
    }

    public void updateUser(UpdatedUser updatedUser) {
        fullName = updatedUser.getFullName();
        gender = Consts.Gender.find(updatedUser.getGenderId()).getDesc();
        birthday = updatedUser.getBirthday();
        phoneMobile = updatedUser.getPhoneMobile();
        email = updatedUser.getEmail();
        balance = updatedUser.getBalance();
    }
}
