/*
 * Snapshot of eight profile fields copied from ProfileInfo at construction, with getters and a
 * joined full name.
 */
package su.priritia.pivnoidvor.network.model;

public class UpdatedUser {

    public String lastName;
    public String firstName;
    public String surName;
    public String birthday;
    public String phoneMobile;
    public String email;
    public int genderId;
    public double balance;

    /**
     * Copies values once, so later changes to the ProfileInfo do not reach this object; a null
     * info throws NullPointerException.
     */
    public UpdatedUser(ProfileInfo info) {
        lastName = info.lastName;
        firstName = info.firstName;
        surName = info.surName;
        birthday = info.birthday;
        phoneMobile = info.phoneMobile;
        email = info.email;
        genderId = info.genderId;
        balance = info.balance;
    }


    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurName() {
        return surName;
    }

    /**
     * Joins first name, last name and surname in that order, skipping nulls, and trim drops the
     * trailing space: "Anna", "Lee", null gives "Anna Lee", and all null gives an empty string.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        if (firstName != null) sb.append(firstName).append(" ");
        if (lastName != null) sb.append(lastName).append(" ");
        if (surName != null) sb.append(surName);

        return sb.toString().trim();
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public String getEmail() {
        return email;
    }


    public int getGenderId() {
        return genderId;
    }

    public double getBalance() {
        return balance;
    }
}
