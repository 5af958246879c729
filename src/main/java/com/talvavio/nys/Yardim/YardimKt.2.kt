package com.talvavio.nys.Yardim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Help
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

// Content of the help card: the header, then the FAQ list with its loading, error and empty states.
@Composable
private fun yardimViewContent(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    ilkSorularYukleniyor: MutableState<Boolean>,
    sorular: MutableState<List<YardimSoru>>,
    soruYuklemeHatasi: MutableState<String?>,
    sorularYukleniyor: MutableState<Boolean>,
    dahaFazlaSoruVar: MutableState<Boolean>,
    soruOffset: MutableIntState,
    acikSoruId: MutableState<Int?>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(16.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                color = Color(0xFFF1F5F9),
                shape = RoundedCornerShape(11.dp),
                modifier = Modifier.size(38.dp)
            ) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.fillMaxSize()
                ) {
                    Icon(
                        imageVector = Icons.Default.Help,
                        contentDescription = null,
                        tint = Color(0xFFFF4FA8),
                        modifier = Modifier.size(21.dp)
                    )
                }
            }

            Spacer(Modifier.width(11.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Sıkça Sorulan Sorular",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A)
                )
                Text(
                    "NYS mobil uygulamasının kullanımı",
                    fontSize = 11.sp,
                    color = Color(0xFF94A3B8)
                )
            }
        }

        Spacer(Modifier.height(15.dp))

        HorizontalDivider(color = Color(0xFFF1F5F9))

        Spacer(Modifier.height(12.dp))

        // Each branch below needs the list to be empty, so a reload while items are shown keeps
        // them on screen. When loading and an error are both set, loading wins.
        if (ilkSorularYukleniyor.value && sorular.value.isEmpty()) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 25.dp)
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        color = Color(0xFF2563EB),
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(26.dp)
                    )

                    Spacer(Modifier.height(10.dp))

                    Text(
                        "Sorular yükleniyor...",
                        fontSize = 12.sp,
                        color = Color(0xFF64748B)
                    )
                }
            }
        } else if (soruYuklemeHatasi.value != null && sorular.value.isEmpty()) {
            // The full error view replaces the list only when nothing has loaded yet. Errors that
            // come after items exist are shown under the list instead.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 18.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.ErrorOutline,
                    contentDescription = null,
                    tint = Color(0xFF94A3B8),
                    modifier = Modifier.size(30.dp)
                )

                Spacer(Modifier.height(8.dp))

                // The elvis fallback is there because a MutableState read cannot be smart-cast
                // after the null check above.
                Text(
                    soruYuklemeHatasi.value ?: "Sorular yüklenemedi.",
                    fontSize = 13.sp,
                    color = Color(0xFF64748B),
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp
                )

                Spacer(Modifier.height(5.dp))

                // Retry calls sorulariYukle with yeniliste = true, the same path as a first load,
                // not the paging call used by the button further down.
                TextButton(
                    onClick = {
                        sorulariYukle(
                            coroutineScope = coroutineScope,
                            client = client,
                            sorular = sorular,
                            soruYuklemeHatasi = soruYuklemeHatasi,
                            sorularYukleniyor = sorularYukleniyor,
                            ilkSorularYukleniyor = ilkSorularYukleniyor,
                            dahaFazlaSoruVar = dahaFazlaSoruVar,
                            yeniliste = true,
                            acikSoruId = acikSoruId,
                            soruOffset = soruOffset
                        )
                    }
                ) {
                    Text("Tekrar dene", fontSize = 12.sp)
                }
            }
        } else if (sorular.value.isEmpty()) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 25.dp)
            ) {
                Text(
                    "Henüz sıkça sorulan soru bulunmuyor.",
                    fontSize = 13.sp,
                    color = Color(0xFF64748B),
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // A card is open when its id equals acikSoruId. A single id is stored, so when ids are
            // unique at most one card is expanded. Clicks go through acikSoruyuDegistir.
            sorular.value.forEachIndexed { index, soru ->
                YardimSoruKart(
                    soru = soru,
                    acik = acikSoruId.value == soru.id,
                    onClick = {
                        acikSoruyuDegistir(soru, acikSoruId)
                    }
                )

                // Spacers go only between cards, so three cards get two 9 dp gaps and the last
                // card sits flush against what follows.
                if (index != sorular.value.lastIndex) {
                    Spacer(Modifier.height(9.dp))
                }
            }

            // This inline error appears only when items already exist, because the empty-list
            // error returns earlier. A failed extra page leaves the loaded items in place and
            // shows the message in red below them.
            if (soruYuklemeHatasi.value != null) {
                Spacer(Modifier.height(10.dp))

                Text(
                    soruYuklemeHatasi.value ?: "",
                    fontSize = 12.sp,
                    color = Color(0xFFDC2626),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // The load-more row is shown only while dahaFazlaSoruVar is true.
            if (dahaFazlaSoruVar.value) {
                Spacer(Modifier.height(10.dp))

                HorizontalDivider(color = Color(0xFFF1F5F9))

                Spacer(Modifier.height(3.dp))

                // The button is disabled while sorularYukleniyor is true, so repeated taps cannot
                // start a second page request while one is still running. The minimum height keeps
                // the row from resizing when its content switches.
                TextButton(
                    onClick = {
                        dahaFazlaSorulariYukle(
                            coroutineScope = coroutineScope,
                            client = client,
                            sorular = sorular,
                            soruYuklemeHatasi = soruYuklemeHatasi,
                            sorularYukleniyor = sorularYukleniyor,
                            ilkSorularYukleniyor = ilkSorularYukleniyor,
                            dahaFazlaSoruVar = dahaFazlaSoruVar,
                            soruOffset = soruOffset,
                            acikSoruId = acikSoruId
                        )
                    },
                    enabled = !sorularYukleniyor.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 46.dp)
                ) {
                    // The content gets the same loading state that disables the button, so the
                    // label and the enabled state change together.
                    dahaFazlaButonIcerik(sorularYukleniyor)
                }
            }
        }
    }
}
