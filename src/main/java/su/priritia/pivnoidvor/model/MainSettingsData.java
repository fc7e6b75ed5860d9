/*
 * Mutable holder for the profile form, with value equality: two instances are equal when name,
 * phone, e-mail, birth date and gender all match.
 */
package su.priritia.pivnoidvor.model;

import java.util.Arrays;
import java.util.Objects;

import su.priritia.pivnoidvor.Consts;

/**
 * The main profile form: name, phone, e-mail, birth date (day, month, year) and gender.
 */
public class MainSettingsData {

    private String name;
    private String phoneNumber;
    private String email;
    /**
     * Day, month and year as separate strings; the array is kept and returned as given, so changes
     * made to it from outside reach this object.
     */
    private String[] birthDate;
    private Consts.Gender gender;

    public MainSettingsData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String[] getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String[] birthDate) {
        this.birthDate = birthDate;
    }

    public Consts.Gender getGender() {
        return gender;
    }

    public void setGender(Consts.Gender gender) {
        this.gender = gender;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MainSettingsData) {
            return equal((MainSettingsData) other);
        } else {
            // Any other object, or null, goes to Object.equals, which compares identity and so
            // gives false here.
            return super.equals(other);
        }
    }

    /**
     * The birth date compares element by element; enums compare by reference.
     */
    private boolean equal(MainSettingsData other) {
        // Objects.equals and Arrays.equals count two nulls as equal, so two untouched forms are
        // equal.
        return Objects.equals(name, other.name) && Objects.equals(phoneNumber, other.phoneNumber)
                && Objects.equals(email, other.email) && Arrays.equals(birthDate, other.birthDate)
                && gender == other.gender;
    }
}
