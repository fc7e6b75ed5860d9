/*
 * Gson-mapped payment entry with a form name and sum, each nullable.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

data class DocumentPayment(
        @SerializedName("PaymentFormName")
        val paymentFormName: String? = null,
        @SerializedName("Sum")
        val sum: Double? = null
)
