/*
 * Gson-mapped reply to a login: client user, token, expiry, gift list and access-token id, exposed
 * through getters.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {
    @SerializedName("Client")
    public User user;
    @SerializedName("Token")
    public String token;
    /**
     * Matches the server key EpirationDate exactly; typed Object, so Gson keeps whatever JSON
     * shape arrives.
     */
    @SerializedName("EpirationDate")
    public Object expirationDate;
    @SerializedName("ClientGifts")
    public List<Gift> clientGifts;
    @SerializedName("ApiAccessTokenId")
    public int apiAccessTokenId;

    public int getApiAccessTokenId() {
        return apiAccessTokenId;
    }

    public User getUser() {
        return user;
    }
    public String getToken() {
        return token;
    }


    public Object getExpirationDate() {
        return expirationDate;
    }

    public List<Gift> getClientGifts() {
        return clientGifts;
    }
}
