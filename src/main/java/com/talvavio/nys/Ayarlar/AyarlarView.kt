/*
 * Settings screen that loads eight on/off preferences from the server once, shows a spinner until
 * that call returns, then lists one switch row per preference. The eight MutableState objects are
 * shared by two functions: ayarlariSunucudanGetir fills them and ayarlaKaydet reads them. Because
 * of that, every save sends the whole set, not just the value that changed. A tap on a row writes
 * the new value into its state and then calls kaydet, which starts a save on IO.
 */
package com.talvavio.nys.Ayarlar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

@Composable
fun AyarlarView(session: UserSession) {
    // One client is remembered for the screen's lifetime and is reused by the load and by every
    // save.
    val client = remember { OkHttpClient() }
    val scope = rememberCoroutineScope()
    var yukleniyor by remember { mutableStateOf(true) }

    // All eight start as true, and a state keeps that value if the load leaves it untouched.
    val alanDagilimOzeti = remember { mutableStateOf(true) }
    val epostaSorumluGorsun = remember { mutableStateOf(true) }
    val cepTelefonuEkipGorsun = remember { mutableStateOf(true) }
    val devirIstegiAl = remember { mutableStateOf(true) }
    val degisimIstegiAl = remember { mutableStateOf(true) }
    val vardiyaHatirlatma = remember { mutableStateOf(true) }
    val epostaAylikCizelge = remember { mutableStateOf(true) }
    val takvimButon = remember { mutableStateOf(true) }

    // Both requests block their thread, so they run on IO; ayarlariSunucudanGetir moves its state
    // writes back to Main itself.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            ayarlariSunucudanGetir(client, session, alanDagilimOzeti, epostaSorumluGorsun, cepTelefonuEkipGorsun,
                devirIstegiAl, degisimIstegiAl, vardiyaHatirlatma, epostaAylikCizelge, takvimButon)
        }
        // Reached only after the load call returns, so the rows first appear with whatever values
        // the load wrote.
        yukleniyor = false
    }

    // Passed to every row. Each call launches its own coroutine, so two quick taps start two
    // separate saves, each carrying all eight values as they stand when it reads them.
    val kaydet: () -> Unit = {
        scope.launch(Dispatchers.IO) {
            ayarlaKaydet(client, session, alanDagilimOzeti, epostaSorumluGorsun, cepTelefonuEkipGorsun,
                devirIstegiAl, degisimIstegiAl, vardiyaHatirlatma, epostaAylikCizelge, takvimButon)
        }
    }

    // Returning here keeps the rows out of composition while loading, so no tap can call kaydet
    // and send the default values before the load has finished.
    if (yukleniyor) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        AyarSatiri("Ana sayfada alan dağılımı özeti", alanDagilimOzeti, kaydet)
        AyarSatiri("E-posta adresimi sorumlu görsün", epostaSorumluGorsun, kaydet)
        AyarSatiri("Cep telefonumu ekip görsün", cepTelefonuEkipGorsun, kaydet)
        AyarSatiri("Nöbet devir isteği al", devirIstegiAl, kaydet)
        AyarSatiri("Nöbet değişim isteği al", degisimIstegiAl, kaydet)
        AyarSatiri("Vardiya hatırlatması", vardiyaHatirlatma, kaydet)
        AyarSatiri("Aylık çizelgeyi e-posta ile gönder", epostaAylikCizelge, kaydet)
        AyarSatiri("Takvime ekle butonunu göster", takvimButon, kaydet)
    }
}

// Bir ayar satırı: değiştirilince yeni değer yazılır ve tüm ayarlar kaydedilir.
@Composable
private fun AyarSatiri(etiket: String, ayar: MutableState<Boolean>, kaydet: () -> Unit) {
    // The whole row is the toggle target. The new value is written before kaydet runs, so the save
    // already reads it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = ayar.value, role = Role.Switch, onValueChange = { ayar.value = it; kaydet() })
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(etiket, modifier = Modifier.weight(1f))
        // A null onCheckedChange makes the Switch display-only; taps and the Switch role come from
        // the row's toggleable.
        Switch(checked = ayar.value, onCheckedChange = null)
    }
}
