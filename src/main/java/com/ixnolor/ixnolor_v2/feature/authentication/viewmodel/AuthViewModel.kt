/*
 * Drives the sign-up, OTP, login, password-reset and logout flow by keeping one AuthState in a
 * StateFlow that observers read. Most actions run through work, which ignores overlapping calls,
 * awaits an AuthRepository Result, moves the page and stores the server message. The error field
 * carries success messages as well as failure text. register stores userId and email: verify and
 * resend need that userId, while reset reads the email stored by forgot or register. login saves
 * the token through SessionManager, and restore reads it back.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.model.ForgotPasswordRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.LoginRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.RegisterRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.ResendOtpRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.ResetPasswordRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.VerifyOtpRequest
import com.ixnolor.ixnolor_v2.feature.authentication.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(private val repo: AuthRepository, private val session: SessionManager) : ViewModel() {
    private val _state = MutableStateFlow(AuthState())
    val state: StateFlow<AuthState> = _state.asStateFlow()

    /**
     * Changing pages also clears any message left from the previous screen.
     */
    fun show(page: String) { _state.value = _state.value.copy(page = page, error = "") }

    // Runs one request at a time; its returned text or failure message ends up in the state.
    private fun work(block: suspend () -> String) {
        // A call made while a request is still loading is dropped, not queued.
        if (_state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = "")
            // Catches anything thrown in block, including getOrThrow failures and error() calls. A
            // failure with a null message falls back to the generic text.
            val msg = runCatching { block() }.getOrElse { it.message ?: "Something went wrong." }
            _state.value = _state.value.copy(loading = false, error = msg)
        }
    }

    fun register(name: String, email: String, mobile: String, password: String) = work {
        val response = repo.register(RegisterRequest(name, email, mobile, password)).getOrThrow()
        val data = response.data ?: error("Invalid server response.")
        // Keeping userId is what lets verify and resend run later. Without it they fail with the
        // expired-session message.
        _state.value = _state.value.copy(page = "otp", userId = data.user_id, email = email)
        response.message
    }

    fun verify(otp: String) = work {
        val id = _state.value.userId ?: error("Registration session expired. Please register again.")
        val response = repo.verify(VerifyOtpRequest(id, otp)).getOrThrow()
        // Clearing userId means a second verify or resend fails until register runs again.
        _state.value = _state.value.copy(page = "login", userId = null)
        response.message
    }

    fun resend() = work {
        val id = _state.value.userId ?: error("Registration session expired.")
        repo.resend(ResendOtpRequest(id)).getOrThrow().message
    }

    fun login(identifier: String, password: String) = work {
        val response = repo.login(LoginRequest(identifier, password)).getOrThrow()
        val data = response.data ?: error("Invalid login response.")
        val user = data.user
        // The user's name may be null here and is passed through as is.
        session.save(data.access_token, user?.full_name, identifier)
        _state.value = _state.value.copy(page = "home", loggedIn = true, userName = user?.full_name.orEmpty())
        response.message
    }

    fun forgot(email: String) = work {
        val response = repo.forgot(ForgotPasswordRequest(email)).getOrThrow()
        _state.value = _state.value.copy(page = "reset", email = email)
        response.message
    }

    fun reset(otp: String, password: String) = work {
        val response = repo.reset(ResetPasswordRequest(_state.value.email, otp, password)).getOrThrow()
        _state.value = _state.value.copy(page = "login")
        response.message
    }

    fun restore() {
        viewModelScope.launch {
            // With no saved token nothing happens. A failed me call is ignored, and because this
            // skips work, loading is never set.
            val token = session.token() ?: return@launch
            repo.me(token).onSuccess {
                _state.value = _state.value.copy(page = "home", loggedIn = true, userName = it.data?.full_name.orEmpty())
            }
        }
    }

    fun logout() = work {
        // A failed server logout (e.g. an expired token) still clears the saved session here.
        session.token()?.let { repo.logout(it) }
        session.clear()
        // Replacing the whole state drops loggedIn, userName, userId and email together.
        _state.value = AuthState(page = "login")
        "Signed out successfully."
    }
}
