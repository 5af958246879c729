/*
 * Lets the user pick a day and a set of shifts, asks a server whether a distribution exists for
 * them, and shows the matching server PDF through the Google Docs viewer in a WebView.
 * AlanDagilimView owns all state as MutableState holders and passes them to top-level helpers,
 * which write their results back into those holders. buildURL derives the viewer address from the
 * date and shifts, the AndroidView reloads when that address changes, and checkAlanStatusAndReload
 * runs the server check off the main thread. The camera button draws the WebView into a bitmap
 * that saveBitmapToGallery stores as a PNG, and every outcome ends in one alert dialog.
 */
package com.talvavio.nys.AlanDagilim

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.talvavio.nys.Auth.UserSession
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The header holds the date field, the capture button and the shift chips. Below it, either the
 * WebView or a not-found card fills the rest of the screen, with a spinner overlay while isLoading
 * is set. The first composition starts one server check, and the WebView starts loading at the
 * same time because isAlanYuklu begins true.
 */
@Composable
fun AlanDagilimView(session: UserSession) {
    val context = LocalContext.current
    // Starts true so the spinner shows from the first frame; the page-finished callback below is
    // one of the places that sets it back to false.
    val isLoading = remember { mutableStateOf(true) }
    // Holds the current moment at first composition and local midnight of the chosen day after a
    // pick. Only its yyyy-MM-dd form reaches the URLs, so the time of day has no effect.
    val selectedDate = remember { mutableStateOf(Date()) }
    // Starts with the day shift alone. handleShiftSelection keeps the set non-empty, so the joined
    // shift string in both URLs has at least one label.
    val selectedShifts = remember { mutableStateOf(setOf("08:00 - 16:00")) }
    // Set by the WebView factory. The zoom buttons and the capture read it, and they do nothing or
    // show an alert while it is null.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Because this starts true, the WebView is composed and starts loading before the first check
    // returns. When it is false, the WebView leaves composition and the not-found card takes its
    // place.
    val isAlanYuklu = remember { mutableStateOf(true) }
    // The capture and save helpers set alertMessage first and then raise this flag. The dialog's
    // OK button or a dismiss clears it.
    val showSaveAlert = remember { mutableStateOf(false) }
    val alertMessage = remember { mutableStateOf("") }
    // Tapping the date field sets this, and the date dialog below is composed only while it is
    // true.
    val showDatePicker = remember { mutableStateOf(false) }

    // Fixed order of the shift labels. Both URL builders filter the selection through this list,
    // so the joined string follows this order rather than the order of tapping.
    val availableShifts = listOf("08:00 - 16:00", "16:00 - 24:00", "24:00 - 08:00")
    // Scope tied to this composable; a check launched in it is cancelled when the screen leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    // One HTTP client, kept across recompositions and passed to every status check.
    val client = remember { OkHttpClient() }
    // Formats in the device's default time zone, which matches the local-midnight value the date
    // picker stores. It feeds the header text and the date parameter of both URLs.
    val dateFormatter = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    // Styling constants only. secondaryBackground has the same value as pageBackground.
    val pageBackground = Color(0xFFF2F2F7)
    val cardBackground = Color.White
    val secondaryBackground = Color(0xFFF2F2F7)
    val iosBlue = Color(0xFF007AFF)
    val iosBlueSoft = Color(0xFFEAF2FF)
    val primaryText = Color(0xFF1C1C1E)
    val secondaryText = Color(0xFF8E8E93)
    val separator = Color(0xFFE5E5EA)
    val danger = Color(0xFFFF9500)

    // With the key Unit this runs once per entry into composition, not on recomposition. In this
    // file the only other call is in the date picker's OK handler.
    LaunchedEffect(Unit) {
        checkAlanStatusAndReload(session, dateFormatter, availableShifts, coroutineScope, isLoading, selectedDate, selectedShifts, client, isAlanYuklu, webViewRef)
    }

    // The inner Column stacks the header card above the content area, which takes the remaining
    // height.
    Box(modifier = Modifier.fillMaxSize().background(pageBackground), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = cardBackground,
                shadowElevation = 4.dp
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The whole field is clickable and only opens the date dialog. weight(1f)
                        // gives it the width the capture button leaves free.
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .height(50.dp)
                                .clickable { showDatePicker.value = true },
                            shape = RoundedCornerShape(14.dp),
                            color = secondaryBackground,
                            tonalElevation = 0.dp,
                            shadowElevation = 0.dp,
                            border = BorderStroke(1.dp, separator)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Icon(
                                    imageVector = Icons.Default.CalendarMonth,
                                    contentDescription = "Tarih seç",
                                    modifier = Modifier.size(20.dp),
                                    tint = iosBlue
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // Shows the same yyyy-MM-dd string that goes into the URLs.
                                Text(
                                    text = dateFormatter.format(selectedDate.value),
                                    color = primaryText,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1
                                )
                                Spacer(modifier = Modifier.weight(1f))
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowDown,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = secondaryText
                                )
                            }
                        }

                        // The capture button uses the same condition that composes the WebView, so
                        // it is hidden whenever there is nothing to draw.
                        if (isAlanYuklu.value) {
                            Button(
                                onClick = {
                                    takeHighQualityScreenshotAndSave(context, webViewRef, alertMessage, showSaveAlert)
                                },
                                modifier = Modifier.height(50.dp),
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = iosBlue, contentColor = Color.White),
                                contentPadding = PaddingValues(horizontal = 14.dp)
                            ) {
                                Icon(imageVector = Icons.Default.PhotoCamera, contentDescription = "Foto", modifier = Modifier.size(20.dp))
                            }
                        }
                    }

                    // A horizontally scrolling row with one chip per entry of availableShifts.
                    // Each chip receives the selection, date, loading and WebView holders along
                    // with the client and scope.
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(end = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each shift is its own key; all tiles share one content type.
                        items(
                            count = availableShifts.size,
                            key = AlanDagilimItemKeyAt({ it!! }, availableShifts),
                            contentType = AlanDagilimItemContentTypeAt(AlanDagilimItemContentTypeNull, availableShifts)
                        ) { index ->
                            AlanDagilimShiftItem(index, availableShifts, session, dateFormatter, coroutineScope, client, iosBlueSoft, iosBlue, separator, selectedShifts, availableShifts, isLoading, selectedDate, isAlanYuklu, webViewRef, primaryText)
                        }
                    }
                }
            }

            // Takes all height below the header. Its colour matches the rgb(44, 44, 46) background
            // set on the WebView.
            Box(modifier = Modifier.weight(1f).fillMaxWidth().background(Color(0xFF2C2C2E)), contentAlignment = Alignment.Center) {
                if (isAlanYuklu.value) {
                    // Composed only while isAlanYuklu is true. Turning it false discards this
                    // WebView, and turning it true again runs the factory and creates a new one.
                    AndroidView(
                        factory = { ctx ->
                            WebView(ctx).apply {
                                setBackgroundColor(android.graphics.Color.rgb(44, 44, 46))
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                // Pinch zoom is on but the built-in on-screen controls are hidden;
                                // the floating plus and minus buttons below call zoomIn and
                                // zoomOut instead.
                                settings.setSupportZoom(true)
                                settings.builtInZoomControls = true
                                settings.displayZoomControls = false
                                // A wide viewport with overview mode lays the page out at its own
                                // width and zooms out to fit it on screen.
                                settings.useWideViewPort = true
                                settings.loadWithOverviewMode = true
                                webViewClient = object : WebViewClient() {
                                    // Every finished load clears the spinner, including the first
                                    // load from the factory and each reload from update.
                                    override fun onPageFinished(view: WebView?, url: String?) {
                                        super.onPageFinished(view, url)
                                        isLoading.value = false
                                    }
                                }
                                // The first load starts here at creation. The reference is stored
                                // afterwards, so it stays null until the factory has run.
                                loadUrl(buildURL(session, dateFormatter, availableShifts, selectedDate, selectedShifts))
                                webViewRef.value = this
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { webView ->
                            val targetUrl = buildURL(session, dateFormatter, availableShifts, selectedDate, selectedShifts)
                            if (webView.url != targetUrl) {
                                // Compose re-runs update when the date or shift state read by
                                // buildURL changes. A different address means the selection
                                // changed, so the spinner returns until onPageFinished fires.
                                isLoading.value = true
                                webView.loadUrl(targetUrl)
                            }
                        }
                    )

                    // A floating zoom pad in the lower right, lifted 90 dp off the bottom. It
                    // lives in the WebView branch, so it disappears together with the WebView.
                    Surface(
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 90.dp),
                        shape = RoundedCornerShape(18.dp),
                        color = Color.White,
                        shadowElevation = 8.dp
                    ) {
                        Column(modifier = Modifier.padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Each tap moves the WebView's own zoom level by one step, and does
                            // nothing while no WebView is stored.
                            IconButton(onClick = { zoomIn(webViewRef) }, modifier = Modifier.size(44.dp)) {
                                Icon(imageVector = Icons.Default.Add, contentDescription = "Yakınlaştır", modifier = Modifier.size(22.dp), tint = iosBlue)
                            }
                            Box(modifier = Modifier.width(26.dp).height(1.dp).background(separator))
                            IconButton(onClick = { zoomOut(webViewRef) }, modifier = Modifier.size(44.dp)) {
                                Icon(imageVector = Icons.Default.Remove, contentDescription = "Uzaklaştır", modifier = Modifier.size(22.dp), tint = iosBlue)
                            }
                        }
                    }
                } else {
                    // Shown when isAlanYuklu is false. This branch has no WebView, so zoom and
                    // capture are unavailable as well.
                    Surface(
                        modifier = Modifier.padding(24.dp).fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        color = cardBackground,
                        shadowElevation = 3.dp
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Surface(modifier = Modifier.size(58.dp), shape = CircleShape, color = Color(0xFFFFF3E0), shadowElevation = 0.dp) {
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    Icon(imageVector = Icons.Default.WarningAmber, contentDescription = null, modifier = Modifier.size(29.dp), tint = danger)
                                }
                            }
                            Text(text = "Alan dağılımı bulunamadı", color = primaryText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            Text(text = "Seçtiğiniz tarih ve vardiya için henüz alan dağılımı yüklenmemiştir.", color = secondaryText, fontSize = 14.sp)
                        }
                    }
                }

                // Drawn last inside the Box, so it sits on top of either the WebView or the
                // not-found card.
                if (isLoading.value) {
                    Surface(modifier = Modifier.align(Alignment.Center), shape = RoundedCornerShape(18.dp), color = cardBackground, shadowElevation = 8.dp) {
                        Row(modifier = Modifier.padding(horizontal = 20.dp, vertical = 15.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = iosBlue, strokeWidth = 2.5.dp)
                            Text(text = "Kontrol ediliyor...", color = primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }

    if (showDatePicker.value) {
        // A fresh state with no initial date is created each time the dialog opens, so the picker
        // does not preselect the current selectedDate.
        val datePickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { millis ->
                        // The picker gives the day's midnight in UTC; this is that midnight here.
                        selectedDate.value = Date(millis - TimeZone.getDefault().getOffset(millis))
                        // In a zone at UTC+3 the offset is 10,800,000 ms, so UTC midnight minus
                        // three hours is local midnight of the same day, which the formatter
                        // prints as that day. selectedDate is written first because the check
                        // reads it immediately to build its URL. If no date is selected, OK only
                        // closes the dialog.
                        checkAlanStatusAndReload(session, dateFormatter, availableShifts, coroutineScope, isLoading, selectedDate, selectedShifts, client, isAlanYuklu, webViewRef)
                    }
                    showDatePicker.value = false
                }) { Text("Tamam", color = iosBlue, fontWeight = FontWeight.SemiBold) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker.value = false }) { Text("İptal", color = iosBlue) }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    // One dialog serves every capture and save message, showing whatever alertMessage held when
    // the flag was raised.
    if (showSaveAlert.value) {
        AlertDialog(
            onDismissRequest = { showSaveAlert.value = false },
            confirmButton = {
                TextButton(onClick = { showSaveAlert.value = false }) { Text("Tamam", color = iosBlue, fontWeight = FontWeight.SemiBold) }
            },
            title = { Text("Bilgi", color = primaryText, fontWeight = FontWeight.SemiBold) },
            text = { Text(alertMessage.value, color = secondaryText, fontSize = 14.sp) },
            shape = RoundedCornerShape(22.dp),
            containerColor = cardBackground
        )
    }
}

// At least one shift stays selected; the 08-16 and 24-08 shifts exclude each other.
internal fun handleShiftSelection(selectedShifts: MutableState<Set<String>>, shift: String) {
    // Tapping a selected shift removes it unless it is the only one. For example, tapping 08:00 -
    // 16:00 in {08:00 - 16:00, 16:00 - 24:00} gives {16:00 - 24:00}, and tapping 16:00 - 24:00
    // then leaves that set unchanged.
    selectedShifts.value = if (selectedShifts.value.contains(shift)) {
        if (selectedShifts.value.size > 1) selectedShifts.value - shift else selectedShifts.value
    } else {
        // The new shift is added to a copy, and then the opposite shift is dropped. Adding 24:00 -
        // 08:00 to {08:00 - 16:00, 16:00 - 24:00} yields {16:00 - 24:00, 24:00 - 08:00}. The 16:00
        // - 24:00 shift combines with either.
        val newSet = selectedShifts.value + shift
        val dayShift = "08:00 - 16:00"
        val nightShift = "24:00 - 08:00"
        if (shift == dayShift && newSet.contains(nightShift)) newSet - nightShift
        else if (shift == nightShift && newSet.contains(dayShift)) newSet - dayShift
        else newSet
    }
}

/**
 * Puts the service code, user name, date and shift range as query parameters on the server's PDF
 * address, then wraps that address as the url parameter of the Google Docs viewer. The result
 * depends only on its inputs, which lets the AndroidView update compare it with the loaded URL to
 * decide whether to reload.
 */
internal fun buildURL(
    session: UserSession,
    dateFormatter: SimpleDateFormat,
    availableShifts: List<String>,
    selectedDate: MutableState<Date>,
    selectedShifts: MutableState<Set<String>>
): String {
    // An empty service code is sent as the literal word Belirtilmemiş rather than an empty
    // parameter; the status check applies the same rule.
    val servisKodu = if (session.servisNysKodu.isEmpty()) "Belirtilmemiş" else session.servisNysKodu
    val tarihStr = dateFormatter.format(selectedDate.value)
    // Filtering the fixed list keeps the order stable: selecting 16:00 - 24:00 and then 08:00 -
    // 16:00 joins to 08:00 - 16:00 - 16:00 - 24:00. Labels not in availableShifts are dropped.
    val sortedShifts = availableShifts.filter { selectedShifts.value.contains(it) }
    val nobetAraligiStr = sortedShifts.joinToString(" - ")
    // Each parameter is form-encoded as UTF-8, so spaces become plus signs and Turkish letters
    // become percent escapes. The date goes in unencoded.
    val userEnc = URLEncoder.encode(session.adSoyad, "UTF-8")
    val nobetAraligiEnc = URLEncoder.encode(nobetAraligiStr, "UTF-8")
    val servisEnc = URLEncoder.encode(servisKodu, "UTF-8")
    val rawPdfUrl = "https://nys.example/app/alandagilim/alan_dagilimi_pdf.php?mobil_servis_kodu=$servisEnc&mobil_user=$userEnc&tarih=$tarihStr&nobet_araligi=$nobetAraligiEnc"
    // The whole PDF address is encoded again as one value, so its own ? and & stay inside the
    // viewer's url parameter instead of splitting the viewer's query.
    return "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(rawPdfUrl, "UTF-8")
}

/**
 * Builds the status-check address from the current date and shifts on the calling thread. It then
 * passes that address, the client and every state holder to the same-named overload, which runs on
 * the IO dispatcher.
 */
internal fun checkAlanStatusAndReload(
    session: UserSession,
    dateFormatter: SimpleDateFormat,
    availableShifts: List<String>,
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    selectedDate: MutableState<Date>,
    selectedShifts: MutableState<Set<String>>,
    client: OkHttpClient,
    isAlanYuklu: MutableState<Boolean>,
    webViewRef: MutableState<WebView?>
) {
    // The spinner goes on before the request. Each outcome of the check turns it off: directly, or
    // through onPageFinished once the reloaded page finishes.
    isLoading.value = true
    // Uses the same service-code, date and shift derivation as buildURL, so the check and the
    // shown PDF describe the same selection at the moment of the call; only the parameter names
    // differ here.
    val servisKodu = if (session.servisNysKodu.isEmpty()) "Belirtilmemiş" else session.servisNysKodu
    val tarihStr = dateFormatter.format(selectedDate.value)
    val sortedShifts = availableShifts.filter { selectedShifts.value.contains(it) }
    val nobetAraligiStr = sortedShifts.joinToString(" - ")
    val vardiyaEnc = URLEncoder.encode(nobetAraligiStr, "UTF-8")
    val servisEnc = URLEncoder.encode(servisKodu, "UTF-8")
    // The values are captured now, so a selection changed before the IO work finishes does not
    // alter this request.
    val urlString = "https://nys.example/app/alandagilim/alan_kontrol.php?servis_kodu=$servisEnc&tarih=$tarihStr&vardiya=$vardiyaEnc"

    // launch returns at once. The network work runs on Dispatchers.IO off the main thread and is
    // cancelled along with the screen's scope.
    coroutineScope.launch {
        withContext(Dispatchers.IO) {
            checkAlanStatusAndReload(urlString, client, isLoading, isAlanYuklu, webViewRef, session, dateFormatter, availableShifts, selectedDate, selectedShifts)
        }
    }
}

/**
 * Safe calls on the stored reference: with no WebView stored, the buttons do nothing.
 */
private fun zoomIn(webViewRef: MutableState<WebView?>) { webViewRef.value?.zoomIn() }
private fun zoomOut(webViewRef: MutableState<WebView?>) { webViewRef.value?.zoomOut() }

/**
 * Writes the bitmap as a PNG named after the current epoch milliseconds, so repeated captures get
 * different names. It reports success or failure only through the shared alert state.
 */
private fun saveBitmapToGallery(
    alertMessage: MutableState<String>,
    showSaveAlert: MutableState<Boolean>,
    context: Context,
    bitmap: Bitmap
) {
    val filename = "AlanDagilimi_${System.currentTimeMillis()}.png"
    try {
        // From API 29 the image goes through MediaStore into Pictures/NYS. insert and
        // openOutputStream can each yield null, which leads to the not-created message below.
        val fos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/NYS")
            }
            val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (imageUri != null) resolver.openOutputStream(imageUri) else null
        } else {
            // Older versions write straight into the public Pictures directory, without the NYS
            // subfolder used above.
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            FileOutputStream(File(imagesDir, filename))
        }

        // Only the MediaStore path can produce null here, when it got no URI or no stream;
        // FileOutputStream either returns a stream or throws.
        if (fos == null) {
            alertMessage.value = "Görüntü oluşturulamadı."
            showSaveAlert.value = true
            return
        }

        // use closes the stream even when compress throws. In that case the success text is never
        // set and the catch reports the error instead.
        fos.use {
            // PNG is lossless, so the quality value 100 does not change the output. The success
            // message is set once compress returns.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            alertMessage.value = "Alan dağılımı yüksek kalitede fotoğraf olarak galeriye kaydedildi!"
            showSaveAlert.value = true
        }
    } catch (e: Exception) {
        // Any exception from insert, opening or writing ends up here with its message appended; a
        // null message prints as the word null.
        alertMessage.value = "Galeriye kaydedilemedi: ${e.message}"
        showSaveAlert.value = true
    }
}

/**
 * Renders the WebView's content into a bitmap sized to the full page height rather than the
 * visible part, then hands it to saveBitmapToGallery. It runs on the main thread from the button's
 * click.
 */
private fun takeHighQualityScreenshotAndSave(
    context: Context,
    webViewRef: MutableState<WebView?>,
    alertMessage: MutableState<String>,
    showSaveAlert: MutableState<Boolean>
) {
    val webView = webViewRef.value
    if (webView == null) {
        alertMessage.value = "WebView henüz yüklenmedi."
        showSaveAlert.value = true
        return
    }
    try {
        // measuredWidth is zero before layout, so 1080 pixels is used then; the height falls back
        // to 1920 the same way.
        val width = if (webView.measuredWidth > 0) webView.measuredWidth else 1080
        // contentHeight is in CSS pixels; scale is screen pixels per CSS pixel (density and zoom).
        // For example, contentHeight 2000 at scale 2.75 gives a bitmap 5500 px tall.
        val height = if (webView.contentHeight > 0) (webView.contentHeight * webView.scale).toInt() else 1920
        // ARGB_8888 takes four bytes per pixel, so 1080 by 5500 needs 1080 x 5500 x 4 = 23,760,000
        // bytes, about 23.8 MB.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Renders the WebView into the bitmap through the canvas; only what fits within the width
        // and height chosen above is kept.
        webView.draw(canvas)
        // The save has its own try/catch for write errors, so the catch below sees only errors
        // from sizing, bitmap creation and drawing.
        saveBitmapToGallery(alertMessage, showSaveAlert, context, bitmap)
    } catch (e: Exception) {
        alertMessage.value = "Fotoğraf alınamadı: ${e.message}"
        showSaveAlert.value = true
    }
}
