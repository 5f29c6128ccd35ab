/*
 * Counts the user's local works by loading each list from the database and taking its size.
 */
package com.obtetro.coloringbynumber.fragment

import com.obtetro.coloringbynumber.database.GreenDaoUtils

/**
 * Counts of the local works for the Me tab; they query the database, so call them off the main
 * thread.
 */
internal fun countUnfinished(): Int = GreenDaoUtils.queryUserWorks(false).size

internal fun countFinished(): Int = GreenDaoUtils.queryUserWorks(true).size

/**
 * This runs two queries, so 3 unfinished works plus 2 finished ones gives 5.
 */
internal fun countUserWorks(): Int = countUnfinished() + countFinished()
