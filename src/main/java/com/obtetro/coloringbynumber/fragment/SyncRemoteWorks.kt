/*
 * Copies into the device the server works it lacks, in four steps that share pendingWorks and must
 * run in order. syncRemoteWorks fills the list and returns its size. Steps two and three save the
 * unfinished works and then the finished ones, and step four updates the templates and empties the
 * list. Database and file work runs on the caller's dispatcher, and only the progress text
 * switches to the main thread.
 */
package com.obtetro.coloringbynumber.fragment

import com.google.gson.Gson
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.UserWork
import com.obtetro.coloringbynumber.logIn.ServerUtil
import com.obtetro.coloringbynumber.tools.Utils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Works of the game server that this device lacks, or has unfinished where the server has them
 * finished. Filled by syncRemoteWorks and written by the steps that follow it.
 */
private var pendingWorks: List<UserWork> = emptyList()

/**
 * Step one: loads the user's works from the game server ("load" report) and returns how many of
 * them the device needs. An "error" answer fails to parse and throws.
 */
internal suspend fun syncRemoteWorks(): Int {
    val remote = Gson().fromJson(ServerUtil.reportData2Server("load", ""), Array<UserWork>::class.java)
    // Both query results are merged into one map by imgInfoId; when an id appears in both, the
    // entry from the second query wins.
    val local = (GreenDaoUtils.queryUserWorks(false) + GreenDaoUtils.queryUserWorks(true))
        .associateBy { it.imgInfoId }
    pendingWorks = remote.filter {
        val localWork = local[it.imgInfoId]
        // For example, a server work that is finished while the device copy is unfinished is
        // taken, and so is a work the device lacks. A server work that is unfinished while the
        // device copy is finished is left alone.
        localWork == null || (it.isFinished == 1 && localWork.isFinished != 1)
    }
    return pendingWorks.size
}

/**
 * Step two: saves the unfinished remote works.
 */
internal suspend fun fetchSyncStepTwo(fragment: UserLibraryFragment) {
    // Together with step three this saves every pending work exactly once, because the two filters
    // split on isFinished == 1.
    pendingWorks.filter { it.isFinished != 1 }.forEach {
        saveWork(it)
        fragment.fetchCount++
        withContext(Dispatchers.Main) { fragment.updateSyncProgressText() }
    }
}

/**
 * Step three: saves the finished remote works.
 */
internal suspend fun fetchSyncStepThree(fragment: UserLibraryFragment) {
    pendingWorks.filter { it.isFinished == 1 }.forEach {
        saveWork(it)
        fragment.fetchCount++
        withContext(Dispatchers.Main) { fragment.updateSyncProgressText() }
    }
}

/**
 * Saves the work after writing its filled regions where the painting screen reads them; that
 * screen draws the "paint" picture from them, so a local one of an older state goes.
 */
private fun saveWork(work: UserWork) {
    // With no paintFill only the row is saved, and any files for this work stay as they are.
    work.paintFill?.let {
        File(Utils.getApp().filesDir, Utils.getSvgName(work) + "paint_fill").writeText(it)
        File(Utils.getApp().filesDir, Utils.getSvgName(work) + "paint").delete()
    }
    GreenDaoUtils.saveUserWork(work)
}

/**
 * Step four: marks the templates of the saved works as painted (2 when finished), so the templates
 * tab shows them.
 */
internal suspend fun fetchSyncStepFour(fragment: UserLibraryFragment) {
    pendingWorks.forEach {
        // A work whose template is not on the device is skipped.
        GreenDaoUtils.queryTemplateById(it.imgInfoId)?.let { imgInfo ->
            imgInfo.isPainted = if (it.isFinished == 1) 2 else 1
            imgInfo.paintProgress = it.paintProgress
            GreenDaoUtils.updateTemplate(imgInfo)
        }
    }
    // Cleared so that running the steps again without syncRemoteWorks writes nothing.
    pendingWorks = emptyList()
    withContext(Dispatchers.Main) { fragment.updateSyncProgressText() }
}
