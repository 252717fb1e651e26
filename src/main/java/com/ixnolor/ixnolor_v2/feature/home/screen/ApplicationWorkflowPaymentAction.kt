/*
 * Wraps the application payment step as a suspend function value that takes a CoroutineScope, so
 * it can be launched directly as a coroutine block. All collaborators and Compose state holders
 * are fixed at construction and forwarded unchanged to submitApplicationPayment.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import com.ixnolor.ixnolor_v2.feature.jobs.api.PaymentApi

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend callback that passes every dialog state holder to
 * submitApplicationPayment, which reads and updates them. The job may be
 * null.
 */
internal class ApplicationWorkflowPaymentAction(
    private val session: SessionManager,
    private val context: Context,
    private val profileApi: ProfileApi,
    private val paymentApi: PaymentApi,
    private val job: JobPreview?,
    private val resumeUriState: MutableState<Uri?>,
    private val messageState: MutableState<String>,
    private val isErrorState: MutableState<Boolean>,
    private val utrState: MutableState<String>,
    private val submittingState: MutableState<Boolean>,
    private val resumeNameState: MutableState<String>,
    private val stageState: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; the submission runs in the calling coroutine, and every invoke
     * calls submitApplicationPayment again with whatever the states hold at that moment.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        submitApplicationPayment(session, context, profileApi, paymentApi, job, resumeUriState, messageState, isErrorState, utrState, submittingState, resumeNameState, stageState)
    }
}
