/*
 * Sends a shift-transfer request to the server and shows the result. It builds a JSON body from
 * the staff codes, the shift date and the shift id, then POSTs it with OkHttp. It reads "status"
 * and "message" from the reply and hands them to devirResultAlert on the main thread. Any
 * exception, whether from the network or from parsing, shows the generic connection-error alert
 * instead.
 */
package com.talvavio.nys.Team

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun devirTalebiRequest(
    client: OkHttpClient,
    servisNysKodu: String,
    personelNysKodu: String,
    hedefPersonelNysKodu: String,
    nobet: NobetItem,
    personelId: Int?,
    hedefPersonelId: Int?,
    notIcerigi: MutableState<String>,
    coroutineScope: CoroutineScope,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    val jsonBody = JSONObject().apply {
        put(
            "servis_nys_kodu",
            servisNysKodu
        )

        put(
            "devreden_personel_kodu",
            personelNysKodu
        )

        put(
            "hedef_personel_kodu",
            hedefPersonelNysKodu
        )

        put(
            "cizelge_nys_kodu",
            ""
        )

        put(
            "devredilen_tarih",
            nobet.tarih
        )

        put(
            "devredilen_vardiya_id",
            nobet.vardiyaId
        )

        put(
            "not_icerigi",
            notIcerigi.value
        )

        // The ids are added only when they are non-null, so a missing id leaves its key out of the
        // JSON entirely.
        if (personelId != null) {
            put(
                "devreden_personel_id",
                personelId
            )
        }

        if (hedefPersonelId != null) {
            put(
                "hedef_personel_id",
                hedefPersonelId
            )
        }
    }

    val requestBody = jsonBody
        .toString()
        .toRequestBody(
            "application/json; charset=utf-8"
                .toMediaType()
        )

    val request = Request.Builder()
        .url(
            "https://app-server.example/app/ekip/personel_deviryap.php"
        )
        .post(requestBody)
        .build()

    try {
        // execute() blocks the current thread until the response arrives, so the calling
        // coroutine's thread is held for the whole request.
        client.newCall(request)
            .execute()
            .use { response ->
                val responseText = response.body?.string() ?: "{}"

                // A reply that is not JSON throws here and ends up in the catch below.
                val resultObject = JSONObject(responseText)

                val status = resultObject.optString(
                    "status"
                )

                val message = resultObject.optString(
                    "message"
                )

                // The alert state is Compose state and the sheet is animated, so both are changed
                // on the main dispatcher.
                withContext(Dispatchers.Main) {
                    devirResultAlert(
                        message = message,
                        status = status,
                        coroutineScope = coroutineScope,
                        alertMessage = alertMessage,
                        showAlert = showAlert,
                        sheetState = sheetState,
                        onClose = onClose
                    )
                }
            }
    } catch (
        _: Exception
    ) {
        withContext(Dispatchers.Main) {
            connectionErrorAlert(
                alertMessage = alertMessage,
                showAlert = showAlert
            )
        }
    }
}
