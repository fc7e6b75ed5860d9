/*
 * Holds one document history entry deserialized by Gson, mapping each server JSON key to a Kotlin
 * property, most of them nullable. Raw fields are read-only, and the computed properties derive
 * from them on each access. The document type code becomes a Type, and that Type picks which list
 * view renders the entry.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import java.util.Date

import su.priritia.pivnoidvor.Consts
import su.priritia.pivnoidvor.helpers.utils.serverDate
import su.priritia.pivnoidvor.model.ListItem

data class DocHistory(
    @SerializedName("DocumentId") val id: Int? = null,
    @SerializedName("DocumentDate") val _date: String? = null,
    @SerializedName("CreateDate") val dateCreate: String? = null,
    @SerializedName("SubjectId") val marketId: Int? = null,
    @SerializedName("Subject") val market: String? = null,
    @SerializedName("SubjectFullAdress") val marketAddress: String? = null,
    @SerializedName("DocumentCode") val code: String? = null,
    @SerializedName("DocumentFiscalCode") val fiscalCode: String? = null,
    @SerializedName("TotalSum") val totalSum: Double? = null,
    @SerializedName("TotalSumDiscounted") val totalSumDiscounted: Double? = null,
    @SerializedName("DocumentTypeName") val documentTypeName: String? = null,
    @SerializedName("DocumentTypeId") val typeId: Int? = null,
    @SerializedName("Description") val description: String = "",
    @SerializedName("AddBonus") val addBonus: Double = 0.0,
    @SerializedName("RemoveBonus") val removeBonus: Double = 0.0,
    @SerializedName("AddTurnover") val addTurnover: Double? = null,
    @SerializedName("RemoveTurnover") val removeTurnover: Double? = null,
    @SerializedName("Discount") val discount: Double? = null,
    @SerializedName("CardsString") val cardsString: String? = null,
    @SerializedName("AccountTypeId") val accountTypeId: Int? = null,
    @SerializedName("Cards") val cards: List<Card>? = null,
    @SerializedName("DocumentDetails") val details: Any? = null,
    @SerializedName("DiscountPercent") val discountPercent: Double? = null,
    @SerializedName("AccessUserName") val accessUserName: String? = null,
    @SerializedName("CashName") val cashName: String? = null,
    @SerializedName("CashId") val cashId: Int? = null,
    @SerializedName("CashierName") val cashierName: String? = null,
    @SerializedName("AddChips") val addChips: Int? = null,
    @SerializedName("RemoveChips") val removeChips: Int? = null,
    @SerializedName("PaymentForm") val paymentForm: String? = null,
    @SerializedName("DocumentPayments") val payments: Any? = null,
) : ListItem {

    // Parses _date with serverDate on every read instead of caching the result, so repeated reads
    // parse the string again.
    val date: Date?
        get() = _date.serverDate()

    enum class Type(val code: Int) {
        // The codes are sparse, so values such as 2, 4 or 9 match no constant and reach the
        // fallback in fromCode.
        HIDDEN_OR_UNKNOWN(0), SALE(1), CORRECTION(3), BONUS_ADD(5), BONUS_REMOVE(6),
        REFERRAL(7), GIFT_BUY(8), BONUS_TRANSFER(16);

        companion object {
            // Unknown codes fall back to HIDDEN_OR_UNKNOWN
            fun fromCode(code: Int): Type {
                // values() returns a fresh array on each call, and the lookup is a linear scan
                // over the eight constants; for example, code 16 matches BONUS_TRANSFER.
                val v = values()
                return v.firstOrNull { it.code == code } ?: HIDDEN_OR_UNKNOWN
            }
        }
    }

    // A null typeId is replaced by 0, which resolves directly to HIDDEN_OR_UNKNOWN.
    val type: Type get() = Type.fromCode(typeId ?: 0)

    override val itemType: Consts.ViewType
        get() = when (type) {
            // Only sales use the order item layout.
            Type.SALE -> Consts.ViewType.ORDER_HISTORY_ITEM
            // The six bonus-related types share the points item layout.
            Type.CORRECTION, Type.BONUS_ADD, Type.BONUS_REMOVE, Type.REFERRAL, Type.GIFT_BUY,
            Type.BONUS_TRANSFER -> Consts.ViewType.ORDER_POINTS_ITEM

            else -> TODO("Wrong history type")
        }
}
