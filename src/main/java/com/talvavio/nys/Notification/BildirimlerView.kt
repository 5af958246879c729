/*
 * Shows the person's notifications. One load through bildirimleriGetir fills three remembered list
 * states, which are merged into OrtakBildirimModel rows sorted newest first. The screen then shows
 * a spinner, an error text, an empty text or a lazy list. The same states, the counter and the
 * alert states are handed to the action objects built for each row, so a row action can change the
 * lists, the unread count and the alert without a new fetch. The alert dialog at the end shows
 * whatever message an action last set.
 */
package com.talvavio.nys.Notification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import okhttp3.OkHttpClient

/**
 * The person's service notifications, incoming swap requests and incoming handovers in one list,
 * newest first.
 */
@Composable
fun BildirimlerView(session: UserSession) {
    val coroutineScope = rememberCoroutineScope()
    // Remembered so one client lives across recompositions; the initial fetch and every row action
    // built below use this same instance.
    val client = remember { OkHttpClient() }

    // Starts at 0, so no count line shows until the fetch sets okunmamisSayisi; talepIslemYapIstek
    // later overwrites it with a recount of the three lists.
    val unreadCount = remember { mutableStateOf(0) }
    val servisBildirimleriState = remember { mutableStateOf<List<PersonelBildirimModel>>(emptyList()) }
    val gelenTalepState = remember { mutableStateOf<List<BildirimTalepModel>>(emptyList()) }
    val gelenDevirState = remember { mutableStateOf<List<PersonelDevirModel>>(emptyList()) }
    val alertMessageState = remember { mutableStateOf("") }
    val showAlertState = remember { mutableStateOf(false) }
    // yukleniyor starts true so the spinner shows before the first fetch ends; hataMesaji stays
    // null unless that fetch throws.
    val yukleniyor = remember { mutableStateOf(true) }
    val hataMesaji = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once when the view enters composition, not on every
    // recomposition. On a throw the lists keep their empty start values and only the error text is
    // set.
    LaunchedEffect(Unit) {
        try {
            val listeler = bildirimleriGetir(client, session)
            servisBildirimleriState.value = listeler.servisBildirimleri
            gelenTalepState.value = listeler.gelenTalepler
            gelenDevirState.value = listeler.gelenDevirler
            unreadCount.value = listeler.okunmamisSayisi
        } catch (e: Exception) {
            hataMesaji.value = "Bildirimler yüklenemedi. İnternet bağlantınızı kontrol edin."
        }
        // Outside the try so the spinner is cleared after success and failure alike.
        yukleniyor.value = false
    }

    // The date strings are "YYYY-MM-DD HH:MM:SS", so sorting the text sorts by time.
    val liste = (servisBildirimleriState.value.map { OrtakBildirimModel.Servis(it) } +
            gelenTalepState.value.map { OrtakBildirimModel.Talep(it) } +
            gelenDevirState.value.map { OrtakBildirimModel.Devir(it) })
        .sortedByDescending { it.olusturmaTarihi }

    Column(modifier = Modifier.fillMaxSize().padding(top = 12.dp)) {
        // Example: 2 incoming talepler, 1 devir and 1 service item with durum 0 give 4, shown as
        // "4 okunmamış bildirim"; at 0 the line is left out.
        if (unreadCount.value > 0) {
            Text(
                "${unreadCount.value} okunmamış bildirim",
                modifier = Modifier.padding(horizontal = 16.dp),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF64748B)
            )
        }

        // The checks run in order, so loading wins over an error and an error wins over the empty
        // text; the list is only built when the fetch succeeded and liste has items.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (yukleniyor.value) {
                CircularProgressIndicator()
            } else if (hataMesaji.value != null) {
                Text(hataMesaji.value ?: "", color = Color(0xFFDC2626), fontSize = 14.sp)
            } else if (liste.isEmpty()) {
                Text("Bildiriminiz bulunmuyor.", color = Color.Gray, fontSize = 14.sp)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Rows are read by index from liste, the merged and sorted list built above in
                    // this composition. Service rows get only a read action, while talep and devir
                    // rows get accept and reject actions that also receive the other two lists,
                    // the counter and the alert states.
                    items(
                        count = liste.size,
                        key = BildirimItemKey({ (it as OrtakBildirimModel).id }, liste),
                        contentType = BildirimItemContentType(BildirimItemNullContentType, liste)
                    ) { index ->
                        when (val ortak = liste[index]) {
                            is OrtakBildirimModel.Servis -> BildirimKarti(
                                ortak,
                                onOkundu = ServisBildirimOkunduAction(
                                    ortak, coroutineScope, client, unreadCount,
                                    servisBildirimleriState, gelenTalepState, gelenDevirState
                                )
                            )
                            is OrtakBildirimModel.Talep -> BildirimKarti(
                                ortak,
                                onOnayla = TalepOnaylaAction(
                                    ortak, coroutineScope, client, unreadCount, gelenTalepState,
                                    servisBildirimleriState, gelenDevirState, alertMessageState, showAlertState
                                ),
                                onReddet = TalepGeriAlAction(
                                    ortak, coroutineScope, client, unreadCount, gelenTalepState,
                                    servisBildirimleriState, gelenDevirState, alertMessageState, showAlertState
                                )
                            )
                            is OrtakBildirimModel.Devir -> BildirimKarti(
                                ortak,
                                onOnayla = DevirOnaylaAction(
                                    ortak, coroutineScope, client, unreadCount, gelenDevirState,
                                    servisBildirimleriState, gelenTalepState, alertMessageState, showAlertState
                                ),
                                onReddet = DevirGeriAlAction(
                                    ortak, coroutineScope, client, unreadCount, gelenDevirState,
                                    servisBildirimleriState, gelenTalepState, alertMessageState, showAlertState
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    // Fed by the talep and devir actions through alertMessageState and showAlertState; dismissing
    // or pressing Tamam only hides it and leaves the message in place.
    if (showAlertState.value) {
        AlertDialog(
            onDismissRequest = { showAlertState.value = false },
            confirmButton = { TextButton(onClick = { showAlertState.value = false }) { Text("Tamam") } },
            text = { Text(alertMessageState.value) }
        )
    }
}
