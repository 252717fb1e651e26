/*
 * Wraps one optional resume record under the JSON key "resume".
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

import com.google.gson.annotations.SerializedName

data class ResumeEnvelopeData(
    @SerializedName("resume")
    val resume: ResumeRecord?
)
