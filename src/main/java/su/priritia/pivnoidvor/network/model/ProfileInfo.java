/*
 * Full client profile as returned by the server, mapped by Gson through SerializedName keys:
 * identity, cards, balance, contact and address data, option lists for form fields, and creator
 * and editor info. UpdatedUser copies a subset of these fields.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileInfo {
    @SerializedName("ClientId")
    public int clientId;
    @SerializedName("Token")
    public String token;
    /**
     * Cards of this client, each a Card; stays null if the key is absent from the JSON.
     */
    @SerializedName("Cards")
    public List<Card> cards;
    @SerializedName("Vip")
    public boolean vip;
    @SerializedName("HasAuto")
    public boolean hasAuto;
    /**
     * Profile-level balance; UpdatedUser copies this value, not the per-card Card balance.
     */
    @SerializedName("Balance")
    public double balance;
    @SerializedName("ClientChecked")
    public boolean clientChecked;
    @SerializedName("IsNew")
    public boolean isNew;
    @SerializedName("IsRegisteredOnPortal")
    public boolean isRegisteredOnPortal;
    @SerializedName("LastName")
    public String lastName;
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("SurName")
    public String surName;
    @SerializedName("GenderId")
    public int genderId;
    /**
     * Option lists for form selectors; each entry is a CustomerForm with value, text and selected
     * flag.
     */
    @SerializedName("CustomerFormGenderSelectList")
    public List<CustomerForm> customerFormGenderSelectList;
    @SerializedName("ClientChildrenList")
    public List<CustomerForm> clientChildrenList;
    @SerializedName("CustomerFormRegSourceList")
    public List<CustomerForm> customerFormRegSourceList;
    /**
     * Read from the JSON key CustomerForm, not from a key matching the field name; only the
     * annotation decides which array fills it.
     */
    @SerializedName("CustomerForm")
    public List<CustomerForm> customerFormRevenueLevelList;
    @SerializedName("PromoCode")
    public String promoCode;
    @SerializedName("SavedSuccessfully")
    public boolean savedSuccessfully;
    /**
     * Integer ids; a missing key leaves the Java default 0.
     */
    @SerializedName("ClientChildrenId")
    public int clientChildrenId;
    @SerializedName("RevenueLevelId")
    public int revenueLevelId;
    @SerializedName("RegSourceId")
    public int regSourceId;
    /**
     * Birthday and the creation and edit dates arrive as raw strings; no date parsing happens
     * here.
     */
    @SerializedName("Birthday")
    public String birthday;
    @SerializedName("Married")
    public boolean married;
    @SerializedName("CreationDate")
    public String creationDate;
    @SerializedName("EditDate")
    public String editDate;
    /**
     * Both map to CreatorEditor, holding an access-user id and first and last name.
     */
    @SerializedName("Creator")
    public CreatorEditor creator;
    @SerializedName("Editor")
    public CreatorEditor editor;
    @SerializedName("RefClientId")
    public int refClientId;
    @SerializedName("CityGeo")
    public String cityGeo;
    @SerializedName("Street")
    public String street;
    @SerializedName("Apartment")
    public String apartment;
    @SerializedName("City")
    public String city;
    @SerializedName("PhoneHome")
    public String phoneHome;
    @SerializedName("PhoneMobile")
    public String phoneMobile;
    @SerializedName("PhoneConfirmed")
    public boolean phoneConfirmed;
    @SerializedName("AcceptSms")
    public boolean acceptSms;
    @SerializedName("AcceptEmailDistribution")
    public boolean acceptEmailDistribution;
    @SerializedName("Email")
    public String email;
    @SerializedName("EmailConfirmed")
    public boolean emailConfirmed;
    @SerializedName("PensNum")
    public String pensNum;
    @SerializedName("House")
    public String house;
}
