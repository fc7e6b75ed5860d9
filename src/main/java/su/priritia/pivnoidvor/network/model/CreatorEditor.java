/*
 * Gson-mapped user reference that ProfileInfo uses for both its Creator and Editor entries.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

public class CreatorEditor {
    @SerializedName("AccessUserId")
    public int accessUserId;
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("LastName")
    public String lastName;

}
