/*
 * Draws one tile for a shift in a lazy list and wires up its tap. The tile is highlighted when its
 * shift is in the shared selectedShifts set. A tap runs AlanDagilimShiftClick, which passes the
 * shared selection, date, loading and WebView state to handleShiftSelection and then to
 * checkAlanStatusAndReload. A separate composable draws the label and gets only the selected flag
 * and colours, so tile and text switch colours together.
 */
package com.talvavio.nys.AlanDagilim

import android.webkit.WebView

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavio.nys.Auth.UserSession

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope

import okhttp3.OkHttpClient

@Composable
fun LazyItemScope.AlanDagilimShiftItem(index: Int, items: List<String>, session: UserSession, dateFormatter: SimpleDateFormat, coroutineScope: CoroutineScope, client: OkHttpClient, iosBlueSoft: Color, iosBlue: Color, borderColor: Color, selectedShifts: MutableState<Set<String>>, availableShifts: List<String>, isLoading: MutableState<Boolean>, selectedDate: MutableState<Date>, isAlanYuklu: MutableState<Boolean>, webViewRef: MutableState<WebView?>, primaryText: Color) {
    // index must lie within items, or items[index] throws before anything is drawn.
    val shift = items[index]
    // Reading selectedShifts.value during composition ties the highlight to the set: when the set
    // is replaced, this tile recomposes with the matching fill and border.
    val selected = selectedShifts.value.contains(shift)
    // The click handler is remembered by everything it holds, so a new list or new state holders
    // give a new handler.
    Surface(
        modifier = Modifier
            .height(46.dp)
            .clickable(onClick = remember(shift, session, dateFormatter, coroutineScope, client, availableShifts, selectedShifts, isLoading, selectedDate, isAlanYuklu, webViewRef) { AlanDagilimShiftClick(shift, selectedShifts, session, dateFormatter, availableShifts, coroutineScope, isLoading, selectedDate, client, isAlanYuklu, webViewRef) }),
        shape = RoundedCornerShape(13.dp),
        color = if (selected) iosBlueSoft else Color.White,
        border = BorderStroke(1.dp, if (selected) iosBlue else borderColor)
    ) {
        AlanDagilimShiftLabel(selected, iosBlue, primaryText, shift)
    }
}

/**
 * Tap on a shift tile: applies the selection rules, then checks and reloads the assignment.
 */
private class AlanDagilimShiftClick(private val shift: String, private val selectedShifts: MutableState<Set<String>>, private val session: UserSession, private val dateFormatter: SimpleDateFormat, private val availableShifts: List<String>, private val coroutineScope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val selectedDate: MutableState<Date>, private val client: OkHttpClient, private val isAlanYuklu: MutableState<Boolean>, private val webViewRef: MutableState<WebView?>) : () -> Unit {
    override fun invoke() {
        // The selection is updated first, so the check that follows reads the same state holders
        // after this tap's change rather than before it.
        handleShiftSelection(selectedShifts, shift)
        checkAlanStatusAndReload(session, dateFormatter, availableShifts, coroutineScope, isLoading, selectedDate, selectedShifts, client, isAlanYuklu, webViewRef)
    }
}

@Composable
private fun AlanDagilimShiftLabel(selected: Boolean, iosBlue: Color, primaryText: Color, shift: String) {
    // No width is set on the tile, so it is as wide as the text plus 2 × 14.dp = 28.dp of padding,
    // at a fixed 46.dp height; text colour follows the same selected flag as the tile border.
    Box(modifier = Modifier.padding(horizontal = 14.dp), contentAlignment = Alignment.Center) {
        Text(
            text = shift,
            color = if (selected) iosBlue else primaryText,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
    }
}
