package com.ixnolor.ixnolor_v2.feature.authentication.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixnolor.ixnolor_v2.core.network.RetrofitClient
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.AuthApi
import com.ixnolor.ixnolor_v2.feature.authentication.repository.AuthRepository

class AuthViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AuthViewModel(AuthRepository(RetrofitClient.createService(AuthApi::class.java)), SessionManager(context)) as T
}
