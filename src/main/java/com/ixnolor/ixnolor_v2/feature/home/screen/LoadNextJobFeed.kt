/*
 * Forwards the home screen's job feed state holders to loadJobFeed, with reset and showOverlay
 * both set to true. Each MutableState and the MutableIntState offset are passed as the holders
 * themselves, not as copies of their values, so loadJobFeed works on the same Compose state the
 * caller owns.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi

/**
 * This is a suspend function, so it must be called from a coroutine. feedOffset is handed over as
 * it stands, and nothing here changes it first.
 */
internal suspend fun loadNextJobFeed(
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
    // Unlike refreshJobFeed and searchJobFeed, this does not zero feedOffset before the call: if
    // the holder contains 20, loadJobFeed receives it still at 20.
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
        reset = true,
        showOverlay = true
    )
}
