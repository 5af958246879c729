/*
 * Shows the signed-in user's incoming requests and loads them once from a remote endpoint when the
 * screen first appears. GelenTaleplerView keeps three pieces of shared state: the list, a loading
 * flag and an error text. gelenTalepleriGetir is the only code that writes them. It runs the HTTP
 * call on the IO dispatcher, parses the JSON with Gson and fills those states, which the Box below
 * turns into one of four views. DurumBadge and altBilgiMetni turn the same integer status code
 * into a coloured label and an optional footnote line.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.BuildConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

@Composable
fun GelenTaleplerView(
    session: UserSession
) {
    // --- DEĞİŞKENLER ---
    val talepListesi = remember { mutableStateOf<List<GelenTalepModel>>(emptyList()) }
    // The flag starts as true, so the spinner shows right away until the fetch's finally block
    // clears it.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val client = remember { OkHttpClient() }

    // --- VERİ TAZELEME ---
    // Talepler ekran ilk açıldığında bir kez yüklenir.
    LaunchedEffect(Unit) {
        // The key is Unit, so the fetch runs only once while this composable stays in composition.
        // The work is launched on the remembered scope and updates state asynchronously, which
        // recomposes this screen.
        gelenTalepleriGetir(coroutineScope, client, session, isLoading, talepListesi, errorMessage)
    }

    // --- ANA EKRAN ---
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color(0xFFF1F5F9) // Arka plan
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

            // 1. DURUM: YÜKLENİYOR (Sadece 'isLoading' true ise girer)
            if (isLoading.value) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Basit, tek renkli bir tur işareti
                    CircularProgressIndicator(color = Color.Gray)
                    Text("Gelen talepler yükleniyor...", color = Color.Gray, fontSize = 14.sp)
                }

                // 2. DURUM: HATA VARSA
            } else if (errorMessage.value != null) {
                Text(text = errorMessage.value!!, color = Color.Red, fontSize = 14.sp)

                // 3. DURUM: LİSTE BOŞSA
            } else if (talepListesi.value.isEmpty()) {
                // This also appears when the server reports success but sends no data, because
                // that case becomes an empty list.
                Text("Size gelen herhangi bir talep bulunmuyor.", color = Color.Gray, fontSize = 14.sp)

                // 4. DURUM: İÇERİK ÇİZ
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(talepListesi.value) { talep ->
                        GelenTalepItem(talep)
                    }
                }
            }
        }
    }
}

// --- YARDIMCI FONKSİYONLAR ---

private fun gelenTalepleriGetir(
    scope: CoroutineScope,
    client: OkHttpClient,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    talepListesi: MutableState<List<GelenTalepModel>>,
    errorMessage: MutableState<String?>
) {
    scope.launch {
        // İstek arka planda (IO) çalışır
        withContext(Dispatchers.IO) {
            if (!session.isLoggedIn) throw Exception("Kullanıcı oturum hatası.")

            // Debug builds call the plain-HTTP address and release builds call the HTTPS one. The
            // builder adds no query parameters before it is built.
            val urlHttpBuilder: HttpUrl.Builder = if (BuildConfig.DEBUG) {
                "http://talep.example/api/talepler/gelen".toHttpUrl().newBuilder()
            } else {
                "https://talep.example/api/talepler/gelen".toHttpUrl().newBuilder()
            }

            val url = urlHttpBuilder.build()

            // The user id, the company code and the version code go in headers on a plain GET.
            val request = Request.Builder()
                .url(url)
                .addHeader("X-User-Id", session.personelId.toString())
                .addHeader("X-Company-Id", session.servisNysKodu)
                .addHeader("X-App-Version", BuildConfig.VERSION_CODE.toString())
                .get()
                .build()

            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseData = response.body?.string().orEmpty()
                    val gson = Gson()
                    val result: GelenTalepResponseModel = gson.fromJson(responseData, GelenTalepResponseModel::class.java)

                    // The HTTP status and the body's success flag are checked separately. A 200
                    // response with success=false still ends up in the error branch, using the
                    // server's message or a fixed fallback text.
                    if (result.success) {
                        // A null data field becomes an empty list, and clearing the error lets the
                        // list or the empty-state view render.
                        talepListesi.value = result.data ?: emptyList()
                        errorMessage.value = null
                    } else {
                        errorMessage.value = result.message ?: "Veriler alınırken hata oluştu."
                        if (result.debugTrace != null) {
                            println("木木木 API DEBUG TRACE (GELEN): ${result.debugTrace}")
                        }
                    }
                } else {
                    // For non-2xx codes, the shown text includes the status code, the full URL and
                    // the raw body. For example, a 500 shows "Sunucu hatası: 500: url:… response:
                    // …".
                    errorMessage.value = "Sunucu hatası: ${response.code}: url:$url response: ${response.body?.string().orEmpty()}"
                }
            } catch (e: Exception) {
                errorMessage.value = "Hata: ${e.localizedMessage}"
            } finally {
                // Runs after success, a server error or a caught exception, so the spinner is
                // always replaced by one of the other views.
                isLoading.value = false
            }
        }
    }
}

@Composable
fun DurumBadge(durum: Int) {
    // Positive codes are approval stages, 0 means waiting for this user, and negative codes are
    // rejections, so -1 and -2 share the same red. Any other value shows as gray "Bilinmiyor".
    val (text, color) = when (durum) {
        2 -> "Onaylandı" to Color(0xFF16A34A)
        1 -> "Sorumlu Onayı Bekliyor" to Color(0xFF2563EB)
        0 -> "Onayınızı Bekliyor" to Color(0xFFF59E0B)
        -1 -> "Reddettiniz" to Color(0xFFDC2626)
        -2 -> "Sorumlu Reddetti" to Color(0xFFDC2626)
        else -> "Bilinmiyor" to Color.Gray
    }

    // The background is the status colour at 15% alpha, behind bold text in the full colour.
    Surface(
        shape = RoundedCornerShape(6.dp),
        color = color.copy(alpha = 0.15f)
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}

/**
 * Returns a footnote only for codes 1, 2 and -2. Codes 0, -1 and any unknown value give null, so
 * the caller can leave the line out.
 */
fun altBilgiMetni(durum: Int): String? {
    return when (durum) {
        1 -> "• Onayladınız, sorumlu onayı bekleniyor."
        2 -> "• Sorumlu ve siz tarafından onaylandı."
        -2 -> "• Siz onayladınız, ancak sorumlu tarafından reddedildi."
        else -> null
    }
}
