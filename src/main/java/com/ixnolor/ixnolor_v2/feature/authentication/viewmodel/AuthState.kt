package com.ixnolor.ixnolor_v2.feature.authentication.viewmodel

/**
 * error carries the last message, success or failure alike; loggedIn opens the home screen.
 */
data class AuthState(
    val page: String = "login",
    val loading: Boolean = false,
    val error: String = "",
    val userId: Int? = null,
    val email: String = "",
    val loggedIn: Boolean = false,
    val userName: String = "",
)
