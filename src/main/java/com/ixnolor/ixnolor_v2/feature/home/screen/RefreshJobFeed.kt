/*
 * Restarts the job feed from offset 0. It writes 0 into the shared feedOffset holder, then calls
 * loadJobFeed with the same search and filter holders and showOverlay set to true. No reset
 * argument is passed, so loadJobFeed's default for that parameter applies.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi

/**
 * This is a suspend function, so it must be called from a coroutine. The caller's Compose state
 * holders are passed through directly, so any writes loadJobFeed makes to them land in the
 * caller's state.
 */
internal suspend fun refreshJobFeed(
    manager: SessionManager,
    api: JobApi,
    feedError: MutableState<String?>,
    feedLoading: MutableState<Boolean>,
    feedOffset: MutableIntState,
    searchText: MutableState<String>,
    filterLocation: MutableState<String>,
    filterCategory: MutableState<String>,
    filterEmployment: MutableState<String>,
    filterWorkMode: MutableState<String>,
    filterExperienceMin: MutableState<String>,
    filterExperienceMax: MutableState<String>,
    filterSalaryMin: MutableState<String>,
    filterSalaryMax: MutableState<String>,
    filterSort: MutableState<String>,
    liveJobs: MutableState<List<JobPreview>>,
    feedHasMore: MutableState<Boolean>
) {
    // This must run before the call. loadJobFeed receives this same holder, so it sees 0 rather
    // than, say, 40 left over from earlier paging.
    feedOffset.intValue = 0
    // The call suspends until loadJobFeed returns, so refreshJobFeed finishes only after that load
    // does.
    loadJobFeed(
        manager = manager,
        api = api,
        feedError = feedError,
        feedLoading = feedLoading,
        feedOffset = feedOffset,
        searchText = searchText,
        filterLocation = filterLocation,
        filterCategory = filterCategory,
        filterEmployment = filterEmployment,
        filterWorkMode = filterWorkMode,
        filterExperienceMin = filterExperienceMin,
        filterExperienceMax = filterExperienceMax,
        filterSalaryMin = filterSalaryMin,
        filterSalaryMax = filterSalaryMax,
        filterSort = filterSort,
        liveJobs = liveJobs,
        feedHasMore = feedHasMore,
        showOverlay = true
    )
}
