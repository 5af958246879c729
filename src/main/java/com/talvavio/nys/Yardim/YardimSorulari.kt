/*
 * Loads help questions from a server in pages and shows them as a list of expandable cards.
 * sorulariYukle does the loading: it rejects overlapping or unneeded calls, runs the request on
 * the IO dispatcher, parses the JSON and writes the results into MutableState holders that the
 * caller owns and passes in. SikSorulanSorularContent reads those same holders to choose between a
 * loading, error, empty or list view, and its buttons pass them back to the load helpers. The
 * list, paging offset, flags and open card id are therefore shared by loading and display.
 * YardimSoruKartContent draws a single question, and YardimLabel is a small styled caption.
 */
package com.talvavio.nys.Yardim

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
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
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore

// Loads the help questions page by page: the first load replaces the list,
// later loads append only questions whose ids are not shown yet.
fun sorulariYukle(
    scope: CoroutineScope,
    sorularYukleniyor: MutableState<Boolean>,
    dahaFazlaSoruVar: MutableState<Boolean>,
    ilkSorularYukleniyor: MutableState<Boolean>,
    soruYuklemeHatasi: MutableState<String?>,
    soruOffset: MutableIntState,
    client: OkHttpClient,
    sorular: MutableState<List<YardimSoru>>,
    acikSoruId: MutableState<Int?>,
    ilkYukleme: Boolean = false
) {
    // Guards against overlapping loads. The flag is set synchronously below, before the coroutine
    // starts, so a second call made while the first is still running sees true and returns, even
    // when it is a first load.
    if (sorularYukleniyor.value) return
    // Paging stops once the server has reported no more questions. A first load ignores this flag,
    // so it can restart loading after dahaFazlaSoruVar has become false.
    if (!ilkYukleme && !dahaFazlaSoruVar.value) return

    sorularYukleniyor.value = true

    // ilkSorularYukleniyor only drives the full spinner, and the content shows that spinner only
    // while the list is still empty.
    if (ilkYukleme) {
        ilkSorularYukleniyor.value = true
    }

    // Clears any earlier error so the error views disappear while a new attempt runs. A failure
    // below sets it again.
    soruYuklemeHatasi.value = null

    scope.launch {
        try {
            // For a paging call the offset is read when the coroutine runs, and the code after the
            // request advances it by the number of items received.
            val offset = if (ilkYukleme) {
                0
            } else {
                soruOffset.intValue
            }

            // withContext moves the blocking request onto Dispatchers.IO and then resumes in the
            // scope's own context, where the state writes below happen.
            val result = withContext(Dispatchers.IO) {
                yardimSorulariIstegi(
                    offset = offset,
                    client = client
                )
            }

            // A missing or false success value counts as a failure. The server's message is used,
            // or a default text if it has none. The list, offset and dahaFazlaSoruVar are left
            // untouched, and the finally block still clears both loading flags.
            if (!result.optBoolean("success", false)) {
                soruYuklemeHatasi.value =
                    result.optString(
                        "message",
                        "Sıkça sorulan sorular yüklenemedi."
                    )

                return@launch
            }

            // A missing array is treated as an empty page: nothing is added and the offset grows
            // by 0.
            val jsonSorular =
                result.optJSONArray("sorular")

            val yeniSorular =
                mutableListOf<YardimSoru>()

            if (jsonSorular != null) {
                for (i in 0 until jsonSorular.length()) {
                    // Entries that are not JSON objects are skipped, but they still count in
                    // length(), which is what the offset uses.
                    val item = jsonSorular.optJSONObject(i)
                        ?: continue

                    val id =
                        item.optInt("id", 0)

                    val soru =
                        item.optString("soru", "")

                    val cevap =
                        item.optString("cevap", "")

                    // Items without a positive id or with blank text are skipped but still
                    // counted in the offset, which follows what the server sent.
                    if (id > 0 && soru.isNotBlank() && cevap.isNotBlank()) {
                        yeniSorular.add(
                            YardimSoru(
                                id = id,
                                soru = soru,
                                cevap = cevap
                            )
                        )
                    }
                }
            }

            // A first load replaces the whole list and sets the offset to the raw count received.
            // For example, 10 entries of which 2 are invalid show 8 cards and set the offset to
            // 10. Any open card is closed, because its id may no longer be in the list.
            if (ilkYukleme) {
                sorular.value = yeniSorular
                soruOffset.intValue = jsonSorular?.length() ?: 0
                acikSoruId.value = null
            } else {
                val mevcutIdler = sorular.value.map { it.id }.toSet()

                val eklenecekSorular =
                    yeniSorular.filter { it.id !in mevcutIdler }

                // Building a new list, rather than changing the old one, gives the State a new
                // value, so readers recompose.
                sorular.value = sorular.value + eklenecekSorular
                // Advances by every fetched item, duplicates and skipped ones included, so the next
                // page starts after what the server sent, not after what is shown. For example, 10
                // fetched with 3 already listed grows the list by 7 and the offset by 10.
                soruOffset.intValue += jsonSorular?.length() ?: 0
            }

            // This is set only on the success path. After an error the earlier value stays, so a
            // load-more button that was shown remains available.
            dahaFazlaSoruVar.value =
                result.optBoolean("daha_fazla_var", false)
        } catch (e: Exception) {
            // Covers network and parsing exceptions alike. Any message the server may have sent is
            // replaced by this fixed text.
            soruYuklemeHatasi.value =
                "Sıkça sorulan sorular yüklenemedi. İnternet bağlantınızı kontrol ederek tekrar deneyin."
        } finally {
            // finally also runs after return@launch, so both flags are reset on success, on a
            // server-reported failure and on an exception.
            sorularYukleniyor.value = false
            ilkSorularYukleniyor.value = false
        }
    }
}

// Content of the help card: the header, then the FAQ list with its loading, error and empty states.
@Composable
internal fun SikSorulanSorularContent(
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
        // Header row: an icon tile followed by the title and subtitle.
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

        // The order of these branches matters. The spinner appears only during a first load with
        // nothing listed, and the full error view only when the list is empty. Once items exist, a
        // later error is shown inline below the cards and the list stays visible.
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
            // Error state, reached only when no questions are listed yet.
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

                Text(
                    soruYuklemeHatasi.value ?: "Sorular yüklenemedi.",
                    fontSize = 13.sp,
                    color = Color(0xFF64748B),
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp
                )

                Spacer(Modifier.height(5.dp))

                // Retry calls sorulariYukle with ilkYukleme = true, the same path as a first load,
                // not the paging call used by the button further down.
                TextButton(
                    onClick = {
                        sorulariYenidenYukle(
                            coroutineScope = coroutineScope,
                            client = client,
                            sorular = sorular,
                            soruYuklemeHatasi = soruYuklemeHatasi,
                            sorularYukleniyor = sorularYukleniyor,
                            ilkSorularYukleniyor = ilkSorularYukleniyor,
                            dahaFazlaSoruVar = dahaFazlaSoruVar,
                            acikSoruId = acikSoruId,
                            soruOffset = soruOffset
                        )
                    }
                ) {
                    Text("Tekrar dene", fontSize = 12.sp)
                }
            }
        } else if (sorular.value.isEmpty()) {
            // Reached after a load that succeeded, or has not run yet, but left no valid questions
            // and no error.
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
            // unique at most one card is expanded. Clicks go through
            // soruyuAcKapat.
            sorular.value.forEachIndexed { index, soru ->
                YardimSoruKart(
                    soru = soru,
                    acik = acikSoruId.value == soru.id,
                    onClick = {
                        soruyuAcKapat(soru, acikSoruId)
                    }
                )

                // Adds spacing between cards only, not after the last one.
                if (index != sorular.value.lastIndex) {
                    Spacer(Modifier.height(9.dp))
                }
            }

            // A failed paging load keeps the cards already loaded and shows its message in red
            // below them.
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

            // The load-more control exists only while the last successful response reported more
            // questions. It is disabled during any load, matching the guard at the top of
            // sorulariYukle.
            if (dahaFazlaSoruVar.value) {
                Spacer(Modifier.height(10.dp))

                HorizontalDivider(color = Color(0xFFF1F5F9))

                Spacer(Modifier.height(3.dp))

                TextButton(
                    onClick = {
                        dahaFazlaSoruYukle(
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
                    // The TextButton's RowScope receiver is passed explicitly, together with the
                    // loading flag.
                    dahaFazlaButtonContent(sorularYukleniyor, this)
                }
            }
        }
    }
}

/**
 * Content of YardimSoruKart, stateless: the caller owns the open state in acik and must flip it in
 * onClick, since a tap here only reports itself.
 */
@Composable
internal fun YardimSoruKartContent(
    onClick: () -> Unit,
    acik: Boolean,
    soru: YardimSoru
) {
    // Stacks the question header above the answer, which is shown only when acik is true.
    Column {
        // Question header: tapping toggles the answer, without a ripple indication
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                )
                .padding(horizontal = 14.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the question text the width left after the spacer and icon, so long
            // questions wrap instead of pushing the chevron out of the row.
            Text(
                text = soru.soru,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF1E293B),
                lineHeight = 19.sp,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(10.dp))
            // The chevron direction and its tint both follow acik, so the header shows whether the
            // answer is open.
            Icon(
                imageVector = if (acik) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                tint = if (acik) Color(0xFF2563EB) else Color(0xFF64748B)
            )
        }
        // AnimatedVisibility animates the answer in and out whenever acik changes, and removes it
        // after the exit animation finishes.
        AnimatedVisibility(visible = acik) {
            // A light background and a divider set the answer apart from the question header.
            Column(Modifier.fillMaxWidth().background(Color(0xFFF8FAFC))) {
                HorizontalDivider(color = Color(0xFFF1F5F9))
                Text(
                    text = soru.cevap,
                    fontSize = 13.sp,
                    color = Color(0xFF475569),
                    lineHeight = 20.sp,
                    modifier = Modifier.padding(15.dp)
                )
            }
        }
    }
}

/**
 * Caption text with fixed size, weight and colour, plus a little bottom and start padding to
 * separate it from what follows.
 */
@Composable
internal fun YardimLabel(text: String) {
    Text(
        text = text,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color(0xFF475569),
        modifier = Modifier.padding(bottom = 6.dp, start = 2.dp)
    )
}
