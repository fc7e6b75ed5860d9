/*
 * Gson-mapped order record: each property is filled from the JSON key in its SerializedName
 * annotation, and the nested subject and status are read as ContactModel and StatusItem objects.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

/**
 * Items, Subject, ProcessedDate, Messages and Status are nullable, so readers must handle their
 * absence. Messages is typed Any, so its shape is left to whoever reads it.
 */
data class OrderResponse(
        @SerializedName("Id")
        var id: Int,
        @SerializedName("ClientId")
        var clientId: Int,
        @SerializedName("Items")
        var items: List<Item>?,
        @SerializedName("TotalPrice")
        var totalPrice: Double,
        @SerializedName("SubjectId")
        var subjectId: Int,
        @SerializedName("Subject")
        var shop: ContactModel?,
        @SerializedName("ProcessedDate")
        var processedDate: String?,
        @SerializedName("CreationDate")
        var creationDate: String,
        @SerializedName("OrderDate")
        var orderDate: String,
        @SerializedName("Messages")
        var messages: Any?,
        @SerializedName("StatusId")
        var statusId: Int,
        @SerializedName("Status")
        var status: StatusItem?,
        @SerializedName("Discount")
        var discount: Int = 0,
        @SerializedName("SaleDocumentId")
        var saleDocumentId: Int? = null
)
