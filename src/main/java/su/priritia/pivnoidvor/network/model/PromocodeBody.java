/*
 * Request body that sends a promo code together with the client token under the Token and
 * PromoCode keys.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

public class PromocodeBody {
    @SerializedName("Token")
    public String token;

    @SerializedName("PromoCode")
    public String promoCode;

    public PromocodeBody(String token, String promoCode) {
        this.token = token;
        this.promoCode = promoCode;
    }
}
