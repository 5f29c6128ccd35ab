/*
 * Writes the sync counter into the fragment's sync_time_tv label, and does nothing when the
 * fragment has no view yet or the label is missing.
 */
package com.obtetro.coloringbynumber.fragment

import com.calvofen.by.number.dreamer.wow.R
import com.obtetro.coloringbynumber.view.ShadowTextView

/**
 * Shows sync progress as fetchCount/needSyncCount; with 2 of 5 fetched it reads "2/5".
 */
internal suspend fun UserLibraryFragment.updateSyncProgressText() {
    view?.findViewById<ShadowTextView>(R.id.sync_time_tv)?.let {
        it.text = String.format(
            "数据同步中:\n%d/%d",
            fetchCount,
            needSyncCount
        )
    }
}
