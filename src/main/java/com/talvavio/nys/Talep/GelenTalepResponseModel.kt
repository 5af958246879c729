package com.talvavio.nys.Talep

/**
 * Reply of GET /api/talepler/gelen, read with Gson (camelCase keys). Gson leaves absent keys
 * null, so data, message and debugTrace may be missing; debugTrace
 * takes whatever JSON the server sends.
 */
data class GelenTalepResponseModel(
    val success: Boolean,
    val data: List<GelenTalepModel>?,
    val message: String?,
    val debugTrace: Any?
)
