/*
 * Shows a button that copies the signed-in person's shifts for one year and month into the phone's
 * calendar, with a small close control that asks the server to hide that button. Whenever the
 * person code, service code, year or month changes, the composable first asks the server whether
 * the button should appear. It then fetches that month's shifts and asks the calendar provider
 * whether every one is already present. A click checks calendar permissions, requests them if
 * needed, and inserts only the shifts not yet found. Events are matched on start, end, title and
 * description, and both the insert and the lookup build these values from the same time-parsing
 * and label helpers, so the two must stay in step or duplicates appear. Network and calendar work
 * runs on the IO dispatcher, and results come back through setter lambdas or the State objects
 * themselves.
 */
package com.talvavio.nys.Home

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.talvavio.nys.Auth.UserSession
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@Composable
fun NobetleriTakvimeEkleButton(
    session: UserSession,
    yil: Int,
    ay: Int
) {
    val context = LocalContext.current
    // Coroutines launched from clicks and from the permission callback run in this scope, so they
    // are cancelled when the composable leaves the composition.
    val scope = rememberCoroutineScope()

    // The states the helpers (izinSonrasiNobetleriEkle, takvimButonunuGizleIslemi) take are kept
    // as objects as well.
    val takvimButonGosterState = remember { mutableStateOf<Boolean?>(null) }
    // null means the setting has not been read yet; the composable draws nothing until this
    // becomes true.
    var takvimButonGoster by takvimButonGosterState
    val butonGizleniyorState = remember { mutableStateOf(false) }
    var butonGizleniyor by butonGizleniyorState
    // Starts true so the first frame shows the checking spinner rather than an enabled button
    // before any fetch has run.
    var yukleniyor by remember { mutableStateOf(true) }
    val ekleniyorState = remember { mutableStateOf(false) }
    var ekleniyor by ekleniyorState
    val tumNobetlerEkliState = remember { mutableStateOf(false) }
    var tumNobetlerEkli by tumNobetlerEkliState
    val nobetlerState = remember { mutableStateOf<List<TakvimNobeti>>(emptyList()) }
    var nobetler by nobetlerState
    val hataMesajiState = remember { mutableStateOf<String?>(null) }
    var hataMesaji by hataMesajiState

    // Any key change cancels the running check and starts a new one; resetting visibility to null
    // first hides the button until the new setting arrives, so the previous month's state is never
    // shown as clickable.
    LaunchedEffect(session.personelNysKodu, session.servisNysKodu, yil, ay) {
        takvimButonGoster = null
        hataMesaji = null

        // Returns false for a blank person code or when the server's setting is anything other
        // than 1; network and parse failures yield true.
        val ayar = takvimButonAyariniGetir(session)
        takvimButonGoster = ayar

        if (ayar) {
            nobetDurumunuKontrolEt(
                session = session,
                yil = yil,
                ay = ay,
                context = context,
                yukleniyor = { yukleniyor = it },
                tumNobetlerEkli = { tumNobetlerEkli = it },
                nobetler = { nobetler = it },
                hataMesaji = { hataMesaji = it }
            )
        } else {
            // With the button hidden there is nothing to check, so the loading flag is cleared
            // here instead of by nobetDurumunuKontrolEt.
            yukleniyor = false
        }
    }

    // Registered before the early return below so it is created on every composition; the callback
    // receives a map from each requested permission to its grant result.
    val calendarPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val readGranted = permissions[Manifest.permission.READ_CALENDAR] == true
        // Both are required because the lookup reads events and the insert writes them; a
        // permission missing from the map counts as denied.
        val writeGranted = permissions[Manifest.permission.WRITE_CALENDAR] == true

        if (readGranted && writeGranted) {
            // This helper is handed the State objects themselves rather than setter lambdas.
            scope.launch {
                izinSonrasiNobetleriEkle(
                    scope = scope,
                    nobetler = nobetlerState,
                    context = context,
                    tumNobetlerEkli = tumNobetlerEkliState,
                    hataMesaji = hataMesajiState,
                    ekleniyor = ekleniyorState
                )
            }
        } else {
            // A partial grant, e.g. read allowed but write denied, also lands here, because both
            // flags must be true.
            hataMesaji = "Nöbetlerin telefon takvimine eklenebilmesi için takvim izni gereklidir."
        }
    }

    // While the setting is null (still loading) or false, nothing below is drawn, including the
    // error text; the effect and the launcher above stay registered.
    if (takvimButonGoster != true) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // True only in the idle state with at least one shift; e.g. after a check finds every
        // shift already present, tumNobetlerEkli is true and the button stays disabled in its
        // completed style.
        val butonAktif = !yukleniyor && !ekleniyor && !tumNobetlerEkli && !butonGizleniyor && nobetler.isNotEmpty()

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The click handler repeats the butonAktif conditions, so a click that arrives before
            // the disabled state is drawn still does nothing.
            Button(
                onClick = {
                    if (yukleniyor || ekleniyor || tumNobetlerEkli || butonGizleniyor) return@Button

                        if (nobetler.isEmpty()) {
                        // An empty list also disables the button, so this message is reached only
                        // if a click gets through before that state is applied.
                        hataMesaji = "Bu aya ait takvime eklenecek nöbetiniz bulunmuyor."
                        return@Button
                    }

                    val readPermissionGranted = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED

                    val writePermissionGranted = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED

                    if (readPermissionGranted && writePermissionGranted) {
                        // With both permissions already held, the insert starts directly without
                        // the launcher round trip; the list is passed as a getter so the insert
                        // reads the value current at that moment.
                        nobetleriEkle(
                            scope = scope,
                            nobetler = { nobetler },
                            hataMesaji = { hataMesaji = it },
                            ekleniyor = { ekleniyor = it },
                            context = context,
                            tumNobetlerEkli = { tumNobetlerEkli = it }
                        )
                    } else {
                        // Both permissions are requested at once; the result arrives in the
                        // launcher callback above, which starts the insert only when both are
                        // granted.
                        calendarPermissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR
                            )
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, end = 6.dp),
                enabled = butonAktif,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (tumNobetlerEkli) Color(0xFFEAF8EE) else Color(0xFF007AFF),
                    contentColor = if (tumNobetlerEkli) Color(0xFF248A3D) else Color.White,
                    disabledContainerColor = if (tumNobetlerEkli) Color(0xFFEAF8EE) else Color(0xFFE5E5EA),
                    disabledContentColor = if (tumNobetlerEkli) Color(0xFF248A3D) else Color(0xFF8E8E93)
                ),
                border = if (tumNobetlerEkli) {
                    BorderStroke(1.dp, Color(0xFF34C759).copy(alpha = 0.35f))
                } else {
                    null
                }
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Branch order sets precedence: while a check or an insert runs, its spinner
                    // is shown whatever tumNobetlerEkli holds.
                    when {
                        yukleniyor -> {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = "Nöbetler Kontrol Ediliyor...",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        ekleniyor -> {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = "Nöbetler Takvime Ekleniyor...",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        tumNobetlerEkli -> {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.padding(end = 8.dp)
                            )
                            Text(
                                text = "Nöbetleriniz telefon takvimine eklendi",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        else -> {
                            Icon(
                                imageVector = Icons.Default.CalendarMonth,
                                contentDescription = null,
                                modifier = Modifier.padding(end = 8.dp)
                            )
                            Text(
                                text = "Nöbetlerimi Takvime Ekle",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }

            // Close control pinned to the top-right corner, where it overlaps the 6 dp top and end
            // padding left around the main button.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(30.dp)
                    .background(Color.White, CircleShape)
                    .border(1.dp, Color(0xFFD1D5DB), CircleShape)
                    .clickable(enabled = !butonGizleniyor) {
                        // Guards against a second tap that lands before the disabled clickable
                        // takes effect.
                        if (butonGizleniyor) return@clickable

                        // Set before launching so the spinner appears at once and butonAktif turns
                        // false, which blocks the main button while the request runs.
                        butonGizleniyor = true
                        hataMesaji = null

                        scope.launch {
                            // Hide the button only once the server has confirmed the setting; on
                            // failure the button stays and a message says so.
                            takvimButonunuGizleIslemi(
                                session, takvimButonGosterState, butonGizleniyorState, hataMesajiState
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                if (butonGizleniyor) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(15.dp),
                        color = Color(0xFF64748B),
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Takvim butonunu gizle",
                        modifier = Modifier.size(17.dp),
                        tint = Color(0xFF64748B)
                    )
                }
            }
        }

        // Shows whatever message was last written to hataMesaji: a permission denial, a fetch or
        // insert failure, or a failed hide request.
        hataMesaji?.let {
            Text(
                text = it,
                modifier = Modifier.padding(top = 6.dp),
                color = Color(0xFFFF3B30),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Fetches the month's shifts and decides whether all of them are already in the calendar,
 * reporting through setter lambdas so it holds no Compose state of its own.
 */
private suspend fun nobetDurumunuKontrolEt(
    session: UserSession,
    yil: Int,
    ay: Int,
    context: Context,
    yukleniyor: (Boolean) -> Unit,
    tumNobetlerEkli: (Boolean) -> Unit,
    nobetler: (List<TakvimNobeti>) -> Unit,
    hataMesaji: (String?) -> Unit
) {
    // Everything is reset first so the previous month's list and completed flag are not shown
    // while this fetch runs.
    yukleniyor(true)
    tumNobetlerEkli(false)
    nobetler(emptyList())
    hataMesaji(null)

    try {
        // Throws with the server's message or a status text on failure, and the catch below shows
        // that as the error text.
        val gelenNobetler = nobetleriGetir(session, yil, ay)
        nobetler(gelenNobetler)

        if (gelenNobetler.isEmpty()) {
            tumNobetlerEkli(false)
        } else {
            val readPermissionGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED

            // Only read access is needed to look events up; without it the shifts count as not
            // added, so the button stays enabled and a click will ask for permissions.
            if (readPermissionGranted) {
                val hepsi = withContext(Dispatchers.IO) {
                    // all stops at the first shift that is not found, so e.g. with 20 shifts and
                    // the 3rd missing, only 3 queries run.
                    gelenNobetler.all { nobetTakvimdeVarMi(context, it) }
                }
                tumNobetlerEkli(hepsi)
            } else {
                tumNobetlerEkli(false)
            }
        }
    } catch (e: Exception) {
        // A check cancelled by a new month or new codes is no error; the new check sets the state.
        if (e is CancellationException) throw e
        tumNobetlerEkli(false)
        hataMesaji(e.message ?: "Nöbet bilgileri alınamadı.")
    } finally {
        // After cancellation the newer check owns the loading flag, so it is left untouched here
        // instead of being cleared under the newer run.
        if (currentCoroutineContext().isActive) yukleniyor(false)
    }
}

/**
 * Validates the list synchronously, marks the state as inserting before launching so the button
 * disables at once, then runs the insert on IO and reports the outcome.
 */
internal fun nobetleriEkle(
    scope: CoroutineScope,
    nobetler: () -> List<TakvimNobeti>,
    hataMesaji: (String?) -> Unit,
    ekleniyor: (Boolean) -> Unit,
    context: Context,
    tumNobetlerEkli: (Boolean) -> Unit
) {
    val nobetListesi = nobetler()

    // An empty list returns early with a message and never sets the inserting flag.
    if (nobetListesi.isEmpty()) {
        hataMesaji("Bu aya ait takvime eklenecek nöbetiniz bulunmuyor.")
        return
    }

    ekleniyor(true)
    hataMesaji(null)

    scope.launch {
        try {
            val basarili = withContext(Dispatchers.IO) {
                tumNobetleriTakvimeEkle(context, nobetler())
            }

            // false comes back when permissions are missing, when no writable calendar exists, or
            // when some shift is still absent afterwards; all three show the same generic message.
            tumNobetlerEkli(basarili)
            if (!basarili) {
                hataMesaji("Nöbetler telefon takvimine eklenirken bir sorun oluştu.")
            }
        } catch (e: Exception) {
            tumNobetlerEkli(false)
            hataMesaji(e.message ?: "Takvim işlemi sırasında hata oluştu.")
        } finally {
            // Cleared in every outcome so the button always leaves its spinner state.
            ekleniyor(false)
        }
    }
}

// Any failure to read the setting falls back to showing the button
private suspend fun takvimButonAyariniGetir(session: UserSession): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            // A blank code hides the button outright, without sending any request.
            if (session.personelNysKodu.isBlank()) return@withContext false

            val json = JSONObject().apply {
                put("personel_nys_kodu", session.personelNysKodu)
                put("action", "getir")
            }

            val body = json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("https://api.example/app/ayarlar/ayarlar.php")
                .post(body)
                .build()

            // use closes the response on every path, including the early returns made from inside
            // the block.
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext true

                val responseString = response.body?.string() ?: return@withContext true
                val resultJson = JSONObject(responseString)

                // A reply without success set to true is treated like any other failure, so the
                // button is shown.
                if (!resultJson.optBoolean("success", false)) return@withContext true

                val data = resultJson.optJSONObject("data") ?: return@withContext true
                // A missing key defaults to 1, which shows the button; 0 hides it, and so does any
                // other number such as 2.
                return@withContext data.optInt("takvim_buton", 1) == 1
            }

        } catch (e: Exception) {
            true
        }
    }
}

/**
 * Asks the server to hide the button for this person. The result is true only when the reply has
 * success true and echoes takvim_buton as 0; e.g. success true with takvim_buton 1 or missing
 * still yields false. Blank codes, HTTP errors, empty bodies and exceptions all yield false, so
 * the button stays when the request fails.
 */
internal suspend fun takvimButonunuGizle(session: UserSession): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            if (session.personelNysKodu.isBlank()) return@withContext false

            val json = JSONObject().apply {
                put("personel_nys_kodu", session.personelNysKodu)
            }

            val body = json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("https://api.example/app/takvim/takvim_buton_gizleme.php")
                .post(body)
                .build()

            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext false

                val responseString = response.body?.string() ?: return@withContext false
                val resultJson = JSONObject(responseString)

                return@withContext resultJson.optBoolean("success", false) &&
                        resultJson.optInt("takvim_buton", -1) == 0
            }

        } catch (e: Exception) {
            false
        }
    }
}

/**
 * Loads one month's shifts with a GET request; unlike the settings calls, it throws on failure so
 * the caller can show the message.
 */
private suspend fun nobetleriGetir(
    session: UserSession,
    yil: Int,
    ay: Int
): List<TakvimNobeti> {
    return withContext(Dispatchers.IO) {
        val client = OkHttpClient()

        // The codes are URL-encoded so characters such as & or spaces cannot break the query
        // string; yil and ay are integers and go in as they are.
        val encodedPersonelNysKodu = URLEncoder.encode(session.personelNysKodu, "UTF-8")
        val encodedServisNysKodu = URLEncoder.encode(session.servisNysKodu, "UTF-8")

        val url =
            "https://api.example/app/takvim/nobetlerim.php" +
                    "?personel_nys_kodu=$encodedPersonelNysKodu" +
                    "&servis_nys_kodu=$encodedServisNysKodu" +
                    "&yil=$yil" +
                    "&ay=$ay"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw Exception("Sunucu hatası: ${response.code}")
            }

            val responseString = response.body?.string()
                ?: throw Exception("Sunucudan boş cevap geldi.")

            val jsonObject = JSONObject(responseString)

            // This endpoint reports its outcome in a status string, not in the success boolean
            // that the settings calls read.
            if (jsonObject.optString("status") != "success") {
                throw Exception(jsonObject.optString("message", "Nöbet bilgileri alınamadı."))
            }

            // A missing array means no shifts rather than an error.
            val nobetlerArray = jsonObject.optJSONArray("nobetler") ?: return@withContext emptyList()
            val liste = mutableListOf<TakvimNobeti>()

            for (i in 0 until nobetlerArray.length()) {
                // getJSONObject throws for an element that is not an object, and that fails the
                // whole fetch.
                val item = nobetlerArray.getJSONObject(i)

                val tarih = item.optString("tarih")
                val vardiyaEtiket = item.optString("vardiya_etiket")
                val saatAraligi = item.optString("saat_araligi")

                // optString returns an empty string for missing keys, so items without a date or
                // time range are dropped because both instants derive from them; a blank
                // vardiya_etiket is kept and derived later from the range.
                if (tarih.isNotBlank() && saatAraligi.isNotBlank()) {
                    liste.add(
                        TakvimNobeti(
                            tarih = tarih,
                            vardiyaEtiket = vardiyaEtiket,
                            saatAraligi = saatAraligi
                        )
                    )
                }
            }

            liste
        }
    }
}

// Inserts the shifts not yet in the calendar; true only if all of them are present afterwards
internal fun tumNobetleriTakvimeEkle(context: Context, nobetler: List<TakvimNobeti>): Boolean {
    val readPermissionGranted = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.READ_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED

    // Each permission is checked here as well, so the function can be called on its own; a missing
    // one returns false without touching the calendar.
    if (!readPermissionGranted) return false

    val writePermissionGranted = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.WRITE_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED

    if (!writePermissionGranted) return false

    // Without a visible calendar that has at least contributor access, nothing can be inserted.
    val calendarId = yazilabilirTakvimBul(context) ?: return false

    nobetler.forEach { nobet ->
        if (nobetTakvimdeVarMi(context, nobet)) return@forEach

        // Shifts whose date or times do not parse are skipped, and the final check below then
        // returns false, since nobetTakvimdeVarMi cannot parse them either.
        val startMillis = nobetBaslangicZamani(nobet.tarih, nobet.saatAraligi) ?: return@forEach
        val endMillis = nobetBitisZamani(nobet.tarih, nobet.saatAraligi) ?: return@forEach

        // The title and description must be built exactly as in nobetTakvimdeVarMi, because that
        // query matches on them; any change here has to be mirrored there.
        val vardiyaEtiket = nobet.vardiyaEtiket.ifBlank {
            vardiyaEtiketiniBul(nobet.saatAraligi)
        }

        // e.g. a blank label with range 16:00 - 08:00 gives the title "16", a newline, then "16:00
        // - 08:00".
        val baslik = "$vardiyaEtiket\n${nobet.saatAraligi}"

        val values = ContentValues().apply {
            put(CalendarContract.Events.DTSTART, startMillis)
            put(CalendarContract.Events.DTEND, endMillis)
            put(CalendarContract.Events.TITLE, baslik)
            put(CalendarContract.Events.DESCRIPTION, nobet.saatAraligi)
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.HAS_ALARM, 0)
        }

        // The returned row URI is not used; success is judged by querying the calendar again
        // below.
        context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
    }

    // An empty list returns false; otherwise every shift must now be found, so any skipped or
    // failed insert makes the whole result false.
    return nobetler.isNotEmpty() && nobetler.all { nobetTakvimdeVarMi(context, it) }
}

// First visible calendar the user can write events to
private fun yazilabilirTakvimBul(context: Context): Long? {
    val readPermissionGranted = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.READ_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED

    if (!readPermissionGranted) return null

    val projection = arrayOf(
        CalendarContract.Calendars._ID,
        CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
        CalendarContract.Calendars.VISIBLE
    )

    // Access levels are ordered integers, so >= contributor also admits the editor, owner and root
    // levels.
    val selection = "${CalendarContract.Calendars.VISIBLE} = 1 AND " +
            "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?"

    val selectionArgs = arrayOf(
        CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()
    )

    // No sort order is given, so the provider's default order decides which matching calendar
    // comes first.
    val cursor = context.contentResolver.query(
        CalendarContract.Calendars.CONTENT_URI,
        projection,
        selection,
        selectionArgs,
        null
    ) ?: return null

    cursor.use {
        if (it.moveToFirst()) {
            return it.getLong(it.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
        }
    }

    return null
}

/**
 * Looks for an event with exactly the start, end, title and description that
 * tumNobetleriTakvimeEkle would insert; missing read permission or any parse failure returns
 * false.
 */
internal fun nobetTakvimdeVarMi(context: Context, nobet: TakvimNobeti): Boolean {
    val readPermissionGranted = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.READ_CALENDAR
    ) == PackageManager.PERMISSION_GRANTED

    if (!readPermissionGranted) return false

    val startMillis = nobetBaslangicZamani(nobet.tarih, nobet.saatAraligi) ?: return false
    val endMillis = nobetBitisZamani(nobet.tarih, nobet.saatAraligi) ?: return false

    val vardiyaEtiket = nobet.vardiyaEtiket.ifBlank {
        vardiyaEtiketiniBul(nobet.saatAraligi)
    }

    val baslik = "$vardiyaEtiket\n${nobet.saatAraligi}"

    val projection = arrayOf(CalendarContract.Events._ID)

    // No calendar id is in the filter, so a match in any calendar counts, not only in the one
    // chosen for inserts.
    val selection = "${CalendarContract.Events.DTSTART} = ? AND " +
            "${CalendarContract.Events.DTEND} = ? AND " +
            "${CalendarContract.Events.TITLE} = ? AND " +
            "${CalendarContract.Events.DESCRIPTION} = ?"

    val selectionArgs = arrayOf(
        startMillis.toString(),
        endMillis.toString(),
        baslik,
        nobet.saatAraligi
    )

    val cursor = context.contentResolver.query(
        CalendarContract.Events.CONTENT_URI,
        projection,
        selection,
        selectionArgs,
        null
    ) ?: return false

    cursor.use {
        // moveToFirst is true when at least one row matched; use closes the cursor before the
        // value is returned.
        return it.moveToFirst()
    }
}

// Shift length label derived from the time range; midnight is normalised to 24:00
private fun vardiyaEtiketiniBul(saatAraligi: String): String {
    // e.g. "16:00 - 00:00" becomes "16:00 - 24:00" and yields "8"; outer spaces are trimmed, but
    // the inner format must match exactly, so "16:00-24:00" falls through to the empty label.
    val temizSaatAraligi = saatAraligi.trim().replace("00:00", "24:00")

    return when (temizSaatAraligi) {
        "24:00 - 08:00" -> "8"
        "16:00 - 08:00" -> "16"
        "16:00 - 24:00" -> "8"
        "08:00 - 16:00" -> "8"
        "08:00 - 24:00" -> "16"
        else -> ""
    }
}

/**
 * Start instant in the device's default time zone: the hour and minute before the dash are set on
 * the shift date, and hour 24 is read as 00:00 of that same date. Any malformed part returns null,
 * through the early returns or the catch.
 */
private fun nobetBaslangicZamani(tarih: String, saatAraligi: String): Long? {
    return try {
        val saatParcaları = saatAraligi.split("-")
        if (saatParcaları.size != 2) return null

        val baslangicSaatiMetni = saatParcaları[0].trim()
        val saatDakika = baslangicSaatiMetni.split(":")

        if (saatDakika.size != 2) return null

        var saat = saatDakika[0].toInt()
        val dakika = saatDakika[1].toInt()

        if (saat == 24) {
            saat = 0
        }

        // Non-lenient parsing rejects impossible dates, such as month 13, instead of rolling them
        // over into the next year.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormat.isLenient = false

        val nobetTarihi = dateFormat.parse(tarih) ?: return null

        // Calendar.getInstance uses the default time zone, the same zone id that is written as
        // EVENT_TIMEZONE on insert.
        val calendar = Calendar.getInstance()
        calendar.time = nobetTarihi
        calendar.set(Calendar.HOUR_OF_DAY, saat)
        calendar.set(Calendar.MINUTE, dakika)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        calendar.timeInMillis
    } catch (e: Exception) {
        null
    }
}

/**
 * End instant, with the day advanced when the shift runs past midnight. e.g. on day D, 16:00 -
 * 08:00 gives D+1 08:00, 08:00 - 24:00 gives D+1 00:00, and 24:00 - 08:00 has start hour 0 and
 * ends on D at 08:00.
 */
private fun nobetBitisZamani(tarih: String, saatAraligi: String): Long? {
    return try {
        val saatParcaları = saatAraligi.split("-")
        if (saatParcaları.size != 2) return null

        val baslangicSaatiMetni = saatParcaları[0].trim()
        val bitisSaatiMetni = saatParcaları[1].trim()

        val baslangicSaatDakika = baslangicSaatiMetni.split(":")
        val bitisSaatDakika = bitisSaatiMetni.split(":")

        if (baslangicSaatDakika.size != 2 || bitisSaatDakika.size != 2) return null

        // Only the start hour is needed here, to compare against the end hour; the start minutes
        // are ignored.
        var baslangicSaat = baslangicSaatDakika[0].toInt()
        var bitisSaat = bitisSaatDakika[0].toInt()
        val bitisDakika = bitisSaatDakika[1].toInt()

        if (baslangicSaat == 24) {
            baslangicSaat = 0
        }

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormat.isLenient = false

        val nobetTarihi = dateFormat.parse(tarih) ?: return null

        val calendar = Calendar.getInstance()
        calendar.time = nobetTarihi

        // Shifts ending at midnight or past it finish on the following day
        if (bitisSaat == 24) {
            // An end hour of 24 becomes 00:00 of the next day.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            bitisSaat = 0
        } else if (bitisSaat <= baslangicSaat && baslangicSaat != 0) {
            // Start hour 0 is excluded so a shift starting at midnight never rolls over; an end
            // hour equal to the start hour, e.g. 08:00 - 08:00, ends a full day later.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        calendar.set(Calendar.HOUR_OF_DAY, bitisSaat)
        calendar.set(Calendar.MINUTE, bitisDakika)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        calendar.timeInMillis
    } catch (e: Exception) {
        null
    }
}
