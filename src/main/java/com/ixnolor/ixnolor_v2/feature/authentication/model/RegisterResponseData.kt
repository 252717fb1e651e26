package com.ixnolor.ixnolor_v2.feature.authentication.model

import com.google.gson.annotations.SerializedName

/**
 * Data object within RegisterResponse
 * Contains the registration result details
 */
data class RegisterResponseData(
    @SerializedName("user_id")
    val userId: Int,
    
    @SerializedName("user_uuid")
    val userUuid: String?,
    
    @SerializedName("account_status")
    val accountStatus: String,
    
    @SerializedName("email_verification_required")
    val emailVerificationRequired: Boolean,
    
    @SerializedName("email_delivery_status")
    val emailDeliveryStatus: String,
    
    @SerializedName("registration_completed")
    val registrationCompleted: Boolean
)
