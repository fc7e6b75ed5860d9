/*
 * Request body naming the phone of an invite to withdraw, sent as RecipientPhone after passing
 * through tryAddPlusToStart.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;

public class RemoveInviteBody {

    @SerializedName("RecipientPhone")
    public String recipientPhone;


    public RemoveInviteBody(String recipientPhone) {
        this.recipientPhone = StringExtensionsKt.tryAddPlusToStart(recipientPhone);

    }

}
