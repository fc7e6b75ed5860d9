/*
 * Holds one card entry from a server JSON reply, mapped field by field by Gson through the
 * SerializedName keys; ProfileInfo carries a list of these.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

public class Card {
    /**
     * StartDate, FinishDate and the two String-suffixed fields are typed Object, so Gson keeps
     * whatever JSON shape arrives (string, number, map or null) and callers must check the type.
     */
    @SerializedName("StartDate")
    public Object startDate;
    @SerializedName("FinishDate")
    public Object finishDate;
    @SerializedName("CardCode")
    public String cardCode;
    @SerializedName("Discount")
    public double discount;
    @SerializedName("AccountId")
    public int accountId;
    @SerializedName("Blocked")
    public boolean blocked;
    @SerializedName("BlockedString")
    public Object blockedString;
    @SerializedName("CardId")
    public int cardId;
    @SerializedName("Balance")
    public double balance;
    @SerializedName("AccumulateOnly")
    public boolean accumulateOnly;
    @SerializedName("AccumulateOnlyString")
    public Object accumulateOnlyString;
    @SerializedName("BonusProgramName")
    public String bonusProgramName;
    @SerializedName("BonusProgramId")
    public int bonusProgramId;
    @SerializedName("CardStatusId")
    public int cardStatusId;

}
