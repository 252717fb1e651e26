package com.ixnolor.ixnolor_v2.feature.authentication.model

import com.google.gson.annotations.SerializedName

/**
 * Request model for user registration
 */
data class RegisterRequest(
    @SerializedName("full_name")
    val fullName: String,
    
    @SerializedName("email")
    val email: String,
    
    @SerializedName("mobile")
    val mobile: String,
    
    @SerializedName("password")
    val password: String
)
