/*
 * Posts an empty JSON object to fetch the consent text, signalling the start through
 * registerViewRizaLoading and routing the result to RizaMetniFailure, registerViewRizaSuccess or
 * registerViewRizaError, each of which receives onLoading.
 */
package com.talvavio.nys.Auth

import org.json.JSONObject

/**
 * Kayit ekraninda onaylanacak gecerli riza (KVKK) metnini sunucudan alir.
 */
suspend fun getRizaMetni(
    onLoading: (Boolean) -> Unit,
    onSuccess: (Int, String, String, String) -> Unit,
    onError: (String) -> Unit
) {
    registerViewRizaLoading(onLoading)
    val json = try {
        postJson("https://app.example/app/auth/riza_metni.php", JSONObject())
    } catch (e: Exception) {
        RizaMetniFailure(onLoading, onError).execute()
        return
    }

    val data = json.optJSONObject("data")
    // A success status without a data object still takes the error path, with the default text if
    // the server sends no message.
    if (json.optString("status") == "success" && data != null) {
        registerViewRizaSuccess(
            onLoading,
            onSuccess,
            data.optInt("id"),
            data.optString("baslik"),
            data.optString("icerik"),
            data.optString("versiyon")
        )
    } else {
        registerViewRizaError(onLoading, onError, json.optString("message", "Rıza metni alınamadı."))
    }
}
