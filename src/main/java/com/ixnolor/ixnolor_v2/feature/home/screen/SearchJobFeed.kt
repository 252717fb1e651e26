/*
 * Starts a new job search from offset 0. It clears the shared feedOffset holder, then calls
 * loadJobFeed with the search text, all nine filter holders and showOverlay set to true. No reset
 * argument is passed, so loadJobFeed's default applies. The search and filter values are passed as
 * MutableState holders, so loadJobFeed sees whatever they contain when it runs.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi

/**
 * Same steps as refreshJobFeed: clear the offset, then load with the current search text and
 * filter states.
 */
internal suspend fun searchJobFeed(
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
    // This is zeroed before the call so that loadJobFeed gets offset 0. Without it, a search made
    // after paging to offset 60 would pass 60 along with the new query.
    feedOffset.intValue = 0
    // The call suspends until loadJobFeed returns, so searchJobFeed completes only after that load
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
