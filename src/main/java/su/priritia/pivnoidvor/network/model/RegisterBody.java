/*
 * Registration request body, filled from RegisterFullData and serialized by Gson with the
 * SerializedName keys.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import su.priritia.pivnoidvor.model.RegisterFullData;

public class RegisterBody {


    @SerializedName("Email")
    public String email;

    @SerializedName("Password")
    public String password;
    @SerializedName("ConfirmPassword")
    public String confirmPassword;
    @SerializedName("CardNum")
    public String cardNum;
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("LastName")
    public String lastName;
    @SerializedName("SurName")
    public String surName;
    @SerializedName("Birthday")
    public String birthday;
    @SerializedName("City")
    public String city;
    @SerializedName("GenderId")
    public int genderId;
    @SerializedName("PhoneMobile")
    public String phoneMobile;

    @SerializedName("PhoneConfirmCode")
    public String phoneConfirmCode;


    public RegisterBody() {
    }

    public RegisterBody(RegisterFullData data) {
        // CardNum receives the phone number with plus, and PhoneMobile stays null because this
        // constructor never sets it.
        cardNum = data.getPhoneNumberWithPlus();
        city = data.getCity();
        email = data.getEmail();
        password = data.getPass();
        // The same pass value fills both Password and ConfirmPassword, so the two always match
        // when built from RegisterFullData.
        confirmPassword = data.getPass();
        firstName = data.getName();
        birthday = data.getBirthDate();
        phoneConfirmCode= data.getCode();
        // lastName and surName stay null; getGender must return non-null or the getType call
        // throws NullPointerException.
        genderId = data.getGender().getType();
    }

}
