/*
 * Gson-mapped id, name and value, each nullable and mutable.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

data class CatalogItemProperty(
	@SerializedName("Id")
	var id: Int?,

	@SerializedName("Name")
	var name: String?,

	@SerializedName("Value")
	var value: String?
)
