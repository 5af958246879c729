/*
 * Announcements screen: one suspend call fetches the list for the session's service code, and the
 * result becomes either a list or a single grey message. Three states drive the view: yukleniyor
 * shows a spinner, an empty list shows mesaj, and a non-empty list shows one DuyuruKarti per item.
 */
package com.talvavio.nys.Duyurular

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession

@Composable
fun DuyurularView(session: UserSession) {
    var yukleniyor by remember { mutableStateOf(true) }
    var duyurular by remember { mutableStateOf<List<DuyuruItem>>(emptyList()) }
    var mesaj by remember { mutableStateOf("") }

    // Keyed on the service code, so the fetch runs on first composition and runs again only if
    // that code changes.
    LaunchedEffect(session.servisNysKodu) {
        val yanit = duyurulariGetir(session.servisNysKodu)
        // The null check comes first because a failed request yields null, and status can only be
        // read on a parsed response. Only a status of exactly success with non-empty data fills
        // the list.
        when {
            yanit == null -> mesaj = "Duyurular yüklenemedi."
            yanit.status != "success" -> mesaj = "Duyurular alınamadı."
            // data may be null as well as empty; both mean there is nothing to show.
            yanit.data.isNullOrEmpty() -> mesaj = "Henüz duyuru yok."
            else -> duyurular = yanit.data
        }
        yukleniyor = false
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        when {
            yukleniyor -> CircularProgressIndicator(Modifier.padding(24.dp))
            // After the load, an empty list means one of the first three branches ran, so mesaj
            // holds text to show.
            duyurular.isEmpty() -> Text(mesaj, color = Color.Gray, modifier = Modifier.padding(24.dp))
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are keyed by id, so ids must be unique within the list; Compose rejects
                // duplicate keys.
                items(duyurular, key = { it.id }) { DuyuruKarti(it) }
            }
        }
    }
}
