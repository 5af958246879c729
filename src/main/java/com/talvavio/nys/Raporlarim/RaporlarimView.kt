/*
 * Keeps the report list, a loading flag and an error text in remembered state, lets raporlariGetir
 * fill them once from an IO coroutine, and picks one of four views from them. The loader receives
 * the state holders themselves, so what appears depends only on what it writes into them. The HTTP
 * client is remembered, so recompositions reuse one instance.
 */
package com.talvavio.nys.Raporlarim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The session's sick-leave reports, newest first as the server sends them.
 */
@Composable
fun RaporlarimView(session: UserSession) {
    val raporListesi = remember { mutableStateOf<List<RaporModel>>(emptyList()) }
    // Starts true so the spinner shows from the first frame until the loader clears it.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf("") }
    val client = remember { OkHttpClient() }

    // Loads once when the screen opens; raporlariGetir blocks, so it runs on IO.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            raporlariGetir(client, session, isLoading, raporListesi, errorMessage)
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFF1F5F9)) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Order decides what wins: loading hides everything, then a non-empty error hides the
            // list even if it holds reports, and only an empty list with no error shows the empty
            // text.
            when {
                isLoading.value -> Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Gray)
                    Text("Raporlarınız yükleniyor...", color = Color.Gray, fontSize = 14.sp)
                }
                errorMessage.value.isNotEmpty() -> Text(errorMessage.value, color = Color.Red, fontSize = 14.sp)
                raporListesi.value.isEmpty() -> Text(
                    "Henüz bildirdiğiniz bir rapor bulunmuyor.",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items have no key, so cards are matched by position; the list order is
                    // whatever order the loader stored.
                    items(raporListesi.value) { rapor -> RaporKarti(rapor) }
                }
            }
        }
    }
}
