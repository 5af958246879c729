/*
 * Packages the state and dependencies needed by onFutureShiftsLoaded into a function object, so it
 * can be passed wherever a (List<ShiftItem>) -> Unit callback is expected.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

class FutureShiftsCallback(
    private val nys: String,
    private val pId: Int,
    private val name: String,
    private val myShifts: MutableState<List<ShiftItem>>,
    private val staffShifts: MutableState<List<ShiftItem>>,
    private val selectedMyShift: MutableState<ShiftItem?>,
    private val selectedStaffShift: MutableState<ShiftItem?>,
    private val isLoading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val client: OkHttpClient,
    private val session: UserSession
) : (List<ShiftItem>) -> Unit {
    /**
     * Passes the received shifts to onFutureShiftsLoaded together with every value captured at
     * construction.
     */
    override fun invoke(shifts: List<ShiftItem>) {
        onFutureShiftsLoaded(nys, pId, name, myShifts, staffShifts, selectedMyShift, selectedStaffShift, isLoading, scope, client, session, shifts)
    }
}
