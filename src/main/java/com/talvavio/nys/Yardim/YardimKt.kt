package com.talvavio.nys.Yardim

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun YardimView() {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    val client = remember { OkHttpClient() }

    var yardimTuru by rememberSaveable { mutableStateOf("GENERAL") }
    var mesaj by rememberSaveable { mutableStateOf("") }
    var turMenuAcik by remember { mutableStateOf(false) }
    var gonderiliyor by rememberSaveable { mutableStateOf(false) }

    var sonucMesaji by rememberSaveable { mutableStateOf("") }
    var sonucBasarili by rememberSaveable { mutableStateOf(false) }

    var sorular by remember { mutableStateOf<List<YardimSoru>>(emptyList()) }
    var acikSoruId by rememberSaveable { mutableStateOf<Int?>(null) }
    var sorularYukleniyor by remember { mutableStateOf(false) }
    var ilkSorularYukleniyor by remember { mutableStateOf(true) }
    var dahaFazlaSoruVar by rememberSaveable { mutableStateOf(true) }
    var soruOffset by rememberSaveable { mutableIntStateOf(0) }
    var soruYuklemeHatasi by remember { mutableStateOf<String?>(null) }

    // Loads the help questions page by page: the first load replaces the list,
    // later loads append only questions whose ids are not shown yet.
    fun sorulariYukle(
        ilkYukleme: Boolean = false
    ) {
        // Blocks overlapping loads, including a first load while a page is still loading.
        if (sorularYukleniyor) return
        // A first load ignores the end-of-list flag, so a reload still works after the last page
        // was reached.
        if (!ilkYukleme && !dahaFazlaSoruVar) return

        sorularYukleniyor = true

        if (ilkYukleme) {
            ilkSorularYukleniyor = true
        }

        soruYuklemeHatasi = null

        coroutineScope.launch {
            try {
                val offset = if (ilkYukleme) {
                    0
                } else {
                    soruOffset
                }

                val result = withContext(Dispatchers.IO) {
                    fetchSorularResult(
                        offset = offset,
                        client = client
                    )
                }

                // A response without "success" counts as a failure.
                if (!result.optBoolean("success", false)) {
                    soruYuklemeHatasi =
                        result.optString(
                            "message",
                            "Sıkça sorulan sorular yüklenemedi."
                        )

                    return@launch
                }

                val jsonSorular =
                    result.optJSONArray("sorular")

                val yeniSorular =
                    mutableListOf<YardimSoru>()

                if (jsonSorular != null) {
                    for (i in 0 until jsonSorular.length()) {
                        val item = jsonSorular.optJSONObject(i)
                            ?: continue

                        val id =
                            item.optInt("id", 0)

                        val soru =
                            item.optString("soru", "")

                        val cevap =
                            item.optString("cevap", "")

                        // Items without a positive id or with blank text are skipped and not
                        // counted in the offset.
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

                if (ilkYukleme) {
                    sorular = yeniSorular
                    soruOffset = yeniSorular.size
                    // The open question may not be in the new list, so none is left open.
                    acikSoruId = null
                } else {
                    val mevcutIdler = sorular.map { it.id }.toSet()

                    val eklenecekSorular =
                        yeniSorular.filter { it.id !in mevcutIdler }

                    sorular = sorular + eklenecekSorular
                    // Advances by every valid fetched item, duplicates included, so the next page
                    // starts after what the server sent, not after what is shown. For example, 10
                    // fetched with 3 already listed grows the list by 7 and the offset by 10.
                    soruOffset += yeniSorular.size
                }

                // Set only on success; a missing flag ends paging, while a failure keeps the old
                // value so a retry can continue.
                dahaFazlaSoruVar =
                    result.optBoolean("daha_fazla_var", false)
            } catch (e: Exception) {
                soruYuklemeHatasi =
                    "Sıkça sorulan sorular yüklenemedi. İnternet bağlantınızı kontrol ederek tekrar deneyin."
            } finally {
                // Runs on success, on error and on the early return after a failed response, so a
                // later load is never blocked.
                sorularYukleniyor = false
                ilkSorularYukleniyor = false
            }
        }
    }
}
