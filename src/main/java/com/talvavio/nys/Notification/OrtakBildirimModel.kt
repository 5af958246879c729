/*
 * Wraps three notification sources in one sealed type so that a single list can mix them. id
 * prefixes each source's id with its kind, so "servis_5" and "talep_5" stay distinct, and
 * olusturmaTarihi exposes each source's creation date string.
 */
package com.talvavio.nys.Notification

sealed class OrtakBildirimModel {
    data class Servis(
        val model: PersonelBildirimModel
    ) : OrtakBildirimModel()

    data class Talep(
        val model: BildirimTalepModel
    ) : OrtakBildirimModel()

    data class Devir(
        val model: PersonelDevirModel
    ) : OrtakBildirimModel()

    val id: String
        get() = when (this) {
            is Servis -> "servis_${model.id}"
            is Talep -> "talep_${model.id}"
            is Devir -> "devir_${model.id}"
        }

    val olusturmaTarihi: String
        get() = when (this) {
            is Servis -> model.olusturmaTarihi
            is Talep -> model.olusturmaTarihi
            is Devir -> model.olusturmaTarihi
        }
}
