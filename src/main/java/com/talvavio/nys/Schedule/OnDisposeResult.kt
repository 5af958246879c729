package com.talvavio.nys.Schedule

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that does nothing on dispose.
 */
class OnDisposeResult : DisposableEffectResult {
    /**
     * Empty body: disposing this result releases nothing and has no side effects.
     */
    override fun dispose() {}
}
