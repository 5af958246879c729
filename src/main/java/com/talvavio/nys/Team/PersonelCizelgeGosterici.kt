/*
 * Shows one staff member's monthly schedule inside a bottom sheet whose state the caller owns. A
 * fixed header row with the name and a close button sits above a scrollable area that holds the
 * shared monthly schedule card. Closing runs in a coroutine scope tied to this composable: it
 * first animates the sheet hidden and only then calls onClose, so the caller removes the sheet
 * after it has left the screen.
 */
package com.talvavio.nys.Team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.Home.MonthlyScheduleCard

import kotlinx.coroutines.launch

/**
 * staffName is used only in the header title, while staffId and session go unchanged to the
 * schedule card.
 */
@Composable
fun PersonelCizelgeGosterici(
    staffId: Int,
    staffName: String,
    session: UserSession,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    // The scope is remembered across recompositions and cancelled when this composable leaves
    // composition, and hide() needs a coroutine because it suspends.
    val scope = rememberCoroutineScope()

    // fillMaxHeight(0.9f) caps the panel at 90% of the available height, so 800dp of space gives
    // at most 720dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .background(Color(0xFFF1F5F9)), // Arkaplan rengi (#F1F5F9)
        verticalArrangement = Arrangement.Top
    ) {
        // --- Başlık ve Kapatma ---
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFFF1F5F9)) // Başlık arkaplanı (#F1F5F9)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "$staffName - Çizelge",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                color = Color(0xFF1E293B)
            )
            TextButton(
                onClick = {
                    // Sayfa gizlendikten sonra kapatma bildirilir
                    scope.launch {
                        // If the scope is cancelled while the hide animation runs, hide() throws
                        // and onClose below is not reached.
                        sheetState.hide()
                        onClose()
                    }
                },
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                Text("Kapat")
            }
        }
        HorizontalDivider(color = Color(0xFFE2E8F0))

        // --- İçerik Bölümü ---
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 1.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // The column scrolls vertically, so a card taller than the remaining sheet height
            // stays reachable.
            MonthlyScheduleCard(session, staffId)

        }
    }
}
