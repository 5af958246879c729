package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * My coming shifts have arrived (main thread): shows them with the first one picked, then loads
 * the colleague's (nys, pId) the same way; the spinner stops once both lists are in.
 */
@Suppress("UNUSED_PARAMETER")
internal fun onFutureShiftsLoaded(
    nys: String,
    pId: Int,
    name: String,
    myShifts: MutableState<List<ShiftItem>>,
    staffShifts: MutableState<List<ShiftItem>>,
    selectedMyShift: MutableState<ShiftItem?>,
    selectedStaffShift: MutableState<ShiftItem?>,
    isLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    client: OkHttpClient,
    session: UserSession,
    shifts: List<ShiftItem>
) {
    myShifts.value = shifts
    selectedMyShift.value = shifts.firstOrNull()
    scope.launch(Dispatchers.IO) {
        fetchShiftsForPerson(client, session, nys, pId) { list ->
            staffShifts.value = list
            selectedStaffShift.value = list.firstOrNull()
            isLoading.value = false
        }
    }
}
