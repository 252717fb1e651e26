/*
 * One entry of ProfileCompletionData.recommendations, pairing a section with a message; both may
 * be null.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class ProfileRecommendation(
    val section: String?,
    val message: String?,
)
