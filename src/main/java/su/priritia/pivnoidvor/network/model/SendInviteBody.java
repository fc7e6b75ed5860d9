/*
 * Request body for sending an invite, with recipient phone and name under the RecipientPhone and
 * RecipientName keys.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.model.InviteData;

public class SendInviteBody {

    @SerializedName("RecipientPhone")
    public String recipientPhone;
    @SerializedName("RecipientName")
    public String recipientName;


    /**
     * Both constructors pass the phone through tryAddPlusToStart, so its form is fixed when the
     * body is built; the getters return the stored values unchanged.
     */
    public SendInviteBody(String recipientPhone, String recipientName) {
        this.recipientPhone = StringExtensionsKt.tryAddPlusToStart(recipientPhone);
        this.recipientName = recipientName;
    }

    public SendInviteBody(InviteData data) {
        this.recipientName = data.getName();
        this.recipientPhone = StringExtensionsKt.tryAddPlusToStart(data.getPhone());
    }



    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getRecipientName() {
        return recipientName;
    }
}
