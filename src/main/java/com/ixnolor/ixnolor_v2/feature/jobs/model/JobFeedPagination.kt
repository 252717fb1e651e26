/*
 * Describes paging state as total, limit, offset and a more-pages flag, each nullable.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobFeedPagination(
    val total: Int?,
    val limit: Int?,
    val offset: Int?,
    val has_more: Boolean?,
)
