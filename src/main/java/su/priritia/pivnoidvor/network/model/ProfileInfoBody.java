/*
 * Profile-update request body that Gson serializes. It is filled either from MainSettingsData in
 * one constructor or through the inner Builder, which writes straight into the enclosing instance
 * made by build(). Phone numbers pass through tryAddPlusToStart and birth dates through
 * asBirthDateString on both paths.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import su.priritia.pivnoidvor.Consts;
import su.priritia.pivnoidvor.helpers.utils.CollectionExtensionsKt;
import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.model.MainSettingsData;

public class ProfileInfoBody {

    @SerializedName("LastName")
    public String name;
    @SerializedName("GenderId")
    public int genderId;

    @SerializedName("Email")
    public String email;

    @SerializedName("PhoneMobile")
    public String phoneMobile;
    @SerializedName("Birthday")
    public String birthday;


    private ProfileInfoBody() {
    }


    public ProfileInfoBody(MainSettingsData data) {
        name = data.getName();
        genderId = data.getGender().getType();
        email = data.getEmail();
        phoneMobile = StringExtensionsKt.tryAddPlusToStart(data.getPhoneNumber());
        birthday = CollectionExtensionsKt.asBirthDateString(data.getBirthDate());
    }


    public static Builder build() {
        // Creates a private empty body and binds a Builder to it; the Builder holds no state of
        // its own.
        return new ProfileInfoBody().new Builder();
    }


    public class Builder {

        public Builder setName(String name) {
            ProfileInfoBody.this.name = name;
            return this;
        }

        public Builder setGender(Consts.Gender gender) {
            ProfileInfoBody.this.genderId = gender.getType();
            return this;
        }

        public Builder setEmail(String email) {
            ProfileInfoBody.this.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            ProfileInfoBody.this.phoneMobile = StringExtensionsKt.tryAddPlusToStart(phone);
            return this;
        }

        public Builder setBirthDate(Integer[] date) {
            ProfileInfoBody.this.birthday = CollectionExtensionsKt.asBirthDateString(date);
            return this;
        }

        public Builder setBirthDate(int[] date) {
            // Copies the first three ints into an Integer array for asBirthDateString; arrays
            // shorter than three throw ArrayIndexOutOfBoundsException and extra elements are
            // dropped.
            ProfileInfoBody.this.birthday = CollectionExtensionsKt.asBirthDateString( new Integer[] {date[0],date[1],date[2]});
            return this;
        }

        public Builder setBirthDate(String[] date) {
            ProfileInfoBody.this.birthday = CollectionExtensionsKt.asBirthDateString(date);
            return this;
        }

        /**
         * Returns the same object the setters changed, so later setter calls on this Builder still
         * change the returned body.
         */
        public ProfileInfoBody create() {
            return ProfileInfoBody.this;
        }
    }


}
