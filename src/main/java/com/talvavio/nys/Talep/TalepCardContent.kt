/*
 * Renders one request card from a TalepModel: a header with the title and status badge, detail
 * rows chosen by veriTuru, an optional note and status description, and a footer with the creation
 * date and a conditional cancel button. All content is read from the immutable talep, while the
 * two MutableState holders are only handed to deleteClickAction. Those shared states let a click
 * on this card mark its request as selected and raise a delete alert that composables outside this
 * class can observe. The card is drawn by calling the instance like a function from inside a
 * Column.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds one request plus state owned by the caller, so several cards can write to the same
 * selection and alert flags.
 */
internal class TalepCardContent(
    private val talep: TalepModel,
    private val selectedTalepId: MutableState<Int?>,
    private val showDeleteAlert: MutableState<Boolean>,
) {
    /**
     * Being an operator invoke, the card is drawn with `card(this)` inside a ColumnScope, and
     * recomposition rereads talep on every pass.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {

        // Stacks header, divider, details, optional description and footer with 10dp gaps, all
        // start-aligned inside 16dp padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
                // Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title text comes from baslikGetir for the request's veriTuru, and
                    // SpaceBetween pushes the badge to the far end of the row.
                    Text(
                        text = baslikGetir(talep.veriTuru),
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        color = Color(0xFF1E293B)
                    )
                    DurumBadge(talep.durum, talep.veriTuru)
                }

                HorizontalDivider(color = Color(0xFFE2E8F0))

                // Details
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // KISIM 1: Hedef Personel (izin ve bosluk dışında)
                    if (talep.veriTuru != "izin" && talep.veriTuru != "bosluk") {
                        // Shown for every veriTuru except "izin" and "bosluk", and a null name
                        // prints "Bilinmiyor".
                        Text("Hedef Personel: ${talep.hedefPersonelAdSoyad ?: "Bilinmiyor"}",
                            fontSize = 13.sp, color = Color(0xFF1E293B))
                    }

                    // KISIM 2: İkinci Satır (Nöbet Bilgileri)
                    if (talep.veriTuru == "devir") {
                        // The "devir" branch shows only the handed-over shift, with no target
                        // shift row.
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            Text("Devredilen Nöbet:", fontSize = 13.sp, color = Color(0xFF1E293B))
                            // A null hour count prints 0, so a missing value reads as "(0 Saat)"
                            // rather than "(null Saat)".
                            Text("${talep.talepEdilenTarih} (${talep.talepEdilenSaatSayisi ?: 0} Saat)",
                                fontSize = 13.sp, color = Color(0xFF1E293B), fontWeight = FontWeight.Bold)
                            // The hour range is appended only when non-null. The same pattern is
                            // used in each of the three shift rows.
                            talep.talepEdilenSaatAraligi?.let {
                                Text("($it)", fontSize = 12.sp, color = Color.Gray)
                            }
                        }
                    } else if (talep.veriTuru == "izin" || talep.veriTuru == "bosluk") {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            // "bosluk" and "izin" share this row, and only the label differs
                            // between them.
                            Text(if (talep.veriTuru == "bosluk") "Boşluk Tarihleri:" else "İzin Tarihleri:", fontSize = 13.sp, color = Color(0xFF1E293B))
                            // The raw talepEdilenTarih goes through formattedIzinTarihleri here,
                            // while the other branches print it unchanged.
                            Text(formattedIzinTarihleri(talep.talepEdilenTarih), fontSize = 13.sp, color = Color(0xFF1E293B), fontWeight = FontWeight.Bold)
                            talep.talepEdilenSaatAraligi?.let {
                                Text("($it)", fontSize = 12.sp, color = Color.Gray)
                            }
                        }
                    } else {
                        // This branch covers any other veriTuru value and shows two rows: the
                        // requester's own shift and the wanted shift.
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            Text("Sizin Nöbetiniz:", fontSize = 13.sp, color = Color(0xFF1E293B))
                            Text("${talep.talepEdilenTarih} (${talep.talepEdilenSaatSayisi ?: 0} Saat)",
                                fontSize = 13.sp, color = Color(0xFF1E293B), fontWeight = FontWeight.Bold)
                            talep.talepEdilenSaatAraligi?.let {
                                Text("($it)", fontSize = 12.sp, color = Color.Gray)
                            }
                        }

                        // KISIM 3: Üçüncü Satır (İstenen Nöbet)
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            Text("İstediğiniz Nöbet:", fontSize = 13.sp, color = Color(0xFF1E293B))
                            // A missing target date prints "-" and missing hours print 0, e.g. "-
                            // (0 Saat)".
                            Text("${talep.hedefTarih ?: "-"} (${talep.hedefSaatSayisi ?: 0} Saat)",
                                fontSize = 13.sp, color = Color(0xFF1E293B), fontWeight = FontWeight.Bold)
                            talep.hedefSaatAraligi?.let {
                                Text("($it)", fontSize = 12.sp, color = Color.Gray)
                            }
                        }
                    }

                    // KISIM 4: Not (En altta sadece varsa)
                    if (!talep.notIcerigi.isNullOrEmpty()) {
                        // Skipped for both null and "", and otherwise wrapped in quotes as Not:
                        // "...".
                        Text(
                            text = "Not: \"${talep.notIcerigi}\"",
                            fontSize = 12.sp,
                            color = Color.Gray,
                            fontStyle = FontStyle.Italic,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }
                }

                // Açıklama
                durumAciklamasi(talep.durum, talep.veriTuru)?.let { aciklama ->
                    Text(aciklama, fontSize = 11.sp, color = Color.Gray, fontWeight = FontWeight.Medium)
                }

                // Footer (Tarih ve Sil Butonu)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Printed exactly as stored, without date formatting.
                    Text(text = talep.olusturmaTarihi, fontSize = 10.sp, color = Color.Gray)

                    // This reduces to durum == 0, or durum == 1 with a veriTuru that is neither
                    // "izin" nor "bosluk". For example, durum 1 with "devir" gives true, durum 1
                    // with "izin" gives false, and durum 2 gives false.
                    val canCancel = when {
                        // Durum 0 -> her tür için buton gösterilir
                        talep.durum == 0 -> true

                        // Durum 1 -> yalnızca izin/bosluk olmayan talepler için gösterilir
                        talep.durum == 1 && talep.veriTuru != "izin" && talep.veriTuru != "bosluk" -> true

                        // Durum 1 (izin veya bosluk) -> buton gösterilmez
                        talep.durum == 1 -> false

                        // Diğer tüm durumlar -> buton gösterilmez
                        else -> false
                    }

                    if (canCancel) {
                        // deleteClickAction is called during composition and its returned lambda
                        // becomes onClick. remember(talep) keeps that lambda until the talep
                        // instance changes, so a new card data object rebuilds it.
                        TextButton(
                            onClick = remember(talep) { deleteClickAction(talep, selectedTalepId, showDeleteAlert) },
                            colors = ButtonDefaults.textButtonColors(containerColor = Color.Gray.copy(alpha = 0.1f)),
                            shape = RoundedCornerShape(6.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
                        ) { DeleteButtonLabel() }
                    }
                }
        }
    }
}
