package com.talvavio.nys.AlanDagilim

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import com.talvavio.nys.Auth.UserSession

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

// Reads the "yuklu" flag from the server and applies it on the main thread; any failure clears both flags.
// Either outcome counts only while its date and shifts are still the selection: a slower reply
// for an earlier choice is dropped, and the check started for the newer choice sets the flags.
suspend fun checkAlanStatusAndReload(url: String, client: OkHttpClient, isLoading: MutableState<Boolean>, isAlanYuklu: MutableState<Boolean>, webViewRef: MutableState<WebView?>, session: UserSession, dateFormatter: SimpleDateFormat, availableShifts: List<String>, selectedDate: MutableState<Date>, selectedShifts: MutableState<Set<String>>) {
    val secimGuncel = {
        val istek = url.toHttpUrl()
        istek.queryParameter("tarih") == dateFormatter.format(selectedDate.value) &&
            istek.queryParameter("vardiya") == availableShifts.filter { selectedShifts.value.contains(it) }.joinToString(" - ")
    }
    try {
        // execute() blocks the calling thread, so this must be called off the main thread. Only
        // the state updates below switch to Main.
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: "{}"
            // Malformed JSON throws here and lands in the catch, which clears both flags.
            val json = JSONObject(responseBody)
            val yuklu = json.optBoolean("yuklu", false)
            // WebView and state changes are applied on the main thread.
            withContext(Dispatchers.Main) { if (secimGuncel()) alanDagilimApplyStatus(yuklu, isLoading, isAlanYuklu, webViewRef, session, dateFormatter, availableShifts, selectedDate, selectedShifts) }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { if (secimGuncel()) { isLoading.value = false
            isAlanYuklu.value = false } }
    }
}

private fun alanDagilimApplyStatus(yuklu: Boolean, isLoading: MutableState<Boolean>, isAlanYuklu: MutableState<Boolean>, webViewRef: MutableState<WebView?>, session: UserSession, dateFormatter: SimpleDateFormat, availableShifts: List<String>, selectedDate: MutableState<Date>, selectedShifts: MutableState<Set<String>>) {
    isAlanYuklu.value = yuklu
    val webView = webViewRef.value
    // While no WebView exists yet, setting isAlanYuklu to true lets the
    // AndroidView factory create one and load the page itself.
    if (yuklu && webView != null) {
        webView.loadUrl(buildURL(session, dateFormatter, availableShifts, selectedDate, selectedShifts))
    } else {
        isLoading.value = false
    }
}
