/*
 * Profile completion payload: a percentage, a String-to-Boolean map and a ProfileRecommendation
 * list, each nullable.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class ProfileCompletionData(
    val completion_percentage: Int?,
    val sections: Map<String, Boolean>?,
    val recommendations: List<ProfileRecommendation>?,
)
