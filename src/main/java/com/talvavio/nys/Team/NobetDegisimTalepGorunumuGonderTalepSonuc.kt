/*
 * Maps the server's status and message onto the alert title, text and visibility, falling back to
 * a fixed text when the message is null or empty.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState

class NobetDegisimTalepGorunumuGonderTalepSonuc(
    private val status: String,
    private val message: String?,
    private val alertTitle: MutableState<String>,
    private val alertMessage: MutableState<String>,
    private val showAlert: MutableState<Boolean>
) {

    fun guncelle() {

        // Only the exact string "success" counts; any other status, including an empty one, shows
        // the "Bilgi" alert.
        if (status == "success") {
            alertTitle.value = "Başarılı"

            alertMessage.value = if (message.isNullOrEmpty()) {
                "Nöbet değişim talebiniz başarıyla oluşturuldu."
            } else {
                message
            }

            showAlert.value = true

        } else {
            alertTitle.value = "Bilgi"

            alertMessage.value = if (message.isNullOrEmpty()) {
                "Talep oluşturulamadı."
            } else {
                message
            }

            showAlert.value = true
        }
    }
}
