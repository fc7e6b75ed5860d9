/*
 * Gson-mapped subject location whose fields are all nullable. Two helpers turn them into non-null
 * values: a Geo from the coordinates and radius, and an active flag.
 */
package su.priritia.pivnoidvor.network.model

import com.google.gson.annotations.SerializedName

import su.priritia.pivnoidvor.geofences.model.Geo

class ClientSubject {
    @SerializedName("CoordinatesLatitude")
    var coordinatesLatitude: Double? = null

    @SerializedName("CoordinatesLongitude")
    var coordinatesLongitude: Double? = null

    @SerializedName("IsActive")
    var isActive: Boolean? = null

    @SerializedName("PushTopik")
    var pushTopic: String? = null

    @SerializedName("Readius")
    var radius: Double? = null

    @SerializedName("SubjetId")
    var subjectId: Int? = null


    /**
     * Missing coordinates fall back to 0.0. The radius is truncated, so 120.9 becomes 120.
     */
    fun getCoordinatesAsGeo(): Geo {
        return Geo(
            coordinatesLatitude ?: 0.0,
            coordinatesLongitude ?: 0.0,
            radius?.toInt() ?: 150  // 150 – если сервак ничего не прислал
        )
    }

    /**
     * A null flag counts as inactive.
     */
    fun isActiveSafe(): Boolean {
        return isActive ?: false
    }
}
