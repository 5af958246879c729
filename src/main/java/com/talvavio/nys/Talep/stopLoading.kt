/*
 * Sets the shared loading flag to false, ending the loading state.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

internal fun finishFetchLoading(isLoading: MutableState<Boolean>) {
    isLoading.value = false
}
