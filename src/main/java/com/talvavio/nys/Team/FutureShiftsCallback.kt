package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

class FutureShiftsCallback(
    private val nys: String,
    private val pId: Int,
    private val name: String,
    private val state0: MutableState<List<ShiftItem>>,
    private val state1: MutableState<List<ShiftItem>>,
    private val state2: MutableState<ShiftItem?>,
    private val state3: MutableState<ShiftItem?>,
    private val state4: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val client: OkHttpClient,
    private val session: UserSession
) : (List<ShiftItem>) -> Unit {
    override fun invoke(shifts: List<ShiftItem>) {
        onFutureShiftsLoaded(nys, pId, name, state0, state1, state2, state3, state4, scope, client, session, shifts)
    }
}
