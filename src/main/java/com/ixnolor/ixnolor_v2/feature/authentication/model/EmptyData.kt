package com.ixnolor.ixnolor_v2.feature.authentication.model

/** Payload of the form `{ logged_out: ... }`. */
data class EmptyData(
    val logged_out: Boolean? = null,
)
