/*
 * Shows a searchable list of the service's staff and a bottom sheet for the chosen person. On
 * first composition one fetch runs on the IO dispatcher, and fetchTeamData receives the list and
 * loading holders to fill. Each recomposition filters that list by the search text. The filtered
 * list drives what is shown, and the item content receives selectedStaff. A non-null selectedStaff
 * composes the sheet, which shares the same OkHttpClient.
 */
package com.talvavio.nys.Team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The service's staff with a search field; tapping a person opens their detail sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamView(session: UserSession) {
    // No other line in this file sets staffList or isLoading, so their values come only from
    // fetchTeamData. isLoading starts true so the spinner shows before the first result arrives.
    val staffList = remember { mutableStateOf<List<StaffMember>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val searchText = remember { mutableStateOf("") }
    // Null means no sheet. Both the sheet's dismiss request and the detail view's close callback
    // reset it to null.
    val selectedStaff = remember { mutableStateOf<StaffMember?>(null) }
    // remember keeps one client across recompositions, and the detail sheet reuses it instead of
    // building its own.
    val client = remember { OkHttpClient() }

    // The Unit key runs this once each time TeamView enters composition. Recompositions, including
    // a new session value, do not fetch again.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { fetchTeamData(session, client, staffList, isLoading) }
    }

    // Matches name or title, ignoring case by Turkish rules ("İ"/"i", "I"/"ı").
    val tr = Locale("tr")
    // For example, "  Ali " becomes "ali". An empty query matches every member, because
    // contains("") is true for any string.
    val aranan = searchText.value.trim().lowercase(tr)
    // This is not remembered, so it is recomputed on every recomposition from the current list and
    // query.
    val filtered = staffList.value.filter {
        it.name.lowercase(tr).contains(aranan) || it.role.lowercase(tr).contains(aranan)
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF1F5F9))) {
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            placeholder = searchPlaceholderLambda,
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = Color.Gray) },
            trailingIcon = if (searchText.value.isNotEmpty()) {
                { IconButton(onClick = { searchText.value = "" }) { clearIconLambda() } }
            } else null,
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Order matters: loading is checked first, so the empty message appears only after
            // loading ends. It then covers both an empty list and a query with no matches.
            when {
                isLoading.value -> CircularProgressIndicator(color = Color.Gray)
                filtered.isEmpty() -> Text("Personel bulunamadı.", color = Color.Gray)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Count, key, content type and item content all receive the same filtered
                    // list, so index i refers to the same member in each.
                    items(
                        count = filtered.size,
                        key = ItemKeyLambda({ it.id }, filtered),
                        contentType = ItemContentTypeLambda(DefaultContentType, filtered),
                        itemContent = StaffItemContent(filtered, selectedStaff)
                    )
                }
            }
        }
    }

    // This sits outside the Column, so the sheet overlays the list. The sheet state is created
    // inside let, so each newly selected person gets a fresh state. skipPartiallyExpanded opens
    // the sheet fully expanded.
    selectedStaff.value?.let { staff ->
        val detaySheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { selectedStaff.value = null }, sheetState = detaySheetState) {
            EkipDetayGorunumu(staff, session, client, detaySheetState) { selectedStaff.value = null }
        }
    }
}
