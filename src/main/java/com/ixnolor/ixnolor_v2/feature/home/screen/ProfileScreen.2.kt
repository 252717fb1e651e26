package com.ixnolor.ixnolor_v2.feature.home.screen

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import kotlinx.coroutines.CoroutineScope

// Accepts at most two integer digits with an optional single decimal digit.
private fun onSizeInput(target: MutableState<String>, newValue: String) {
    // The empty string, "." and a trailing "." such as "5." all match, so the field can be cleared
    // or typed into mid-number. "12.5" is accepted, while "123" or "1.25" fail and leave target
    // unchanged.
    if (newValue.matches(Regex("^\\d{0,2}(\\.\\d?)?$")))
        target.value = newValue
}


@Composable
internal fun ColumnScope.resumeSection(
    scope: CoroutineScope,
    manager: SessionManager,
    api: ProfileApi,
    context: Context,
    openDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    resumeFileName: MutableState<String>,
    resumeFileSize: MutableState<Long?>,
    resumeContentType: MutableState<String>,
    resumeSizeBytes: MutableState<Long?>,
    resumeUrlState: MutableState<String?>,
    pendingOpenAfterDownload: MutableState<Boolean>,
    isDownloading: MutableState<Boolean>,
    isUploading: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(imageVector = Icons.Filled.Work, contentDescription = null)
            Column(modifier = Modifier.weight(1f)) {
                // A blank file name counts as "no resume" here and in the button label below.
                Text(
                    text = if (resumeFileName.value.isBlank()) {
                        "Upload your existing resume"
                    } else {
                        "Resume uploaded"
                    },
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = if (resumeFileName.value.isBlank()) {
                        "Choose a PDF to attach it privately to your profile."
                    } else {
                        resumeFileName.value
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // The status block depends on resumeFileSize, while the shown size comes from
        // resumeSizeBytes, so the block can appear without a size.
        if (resumeFileSize.value != null) {
            // A blank content type is shown as "UPLOADED".
            val status = resumeContentType.value.ifBlank { "UPLOADED" }
            // Example: 153600 bytes gives " • 150.0 KB". String.format uses the default locale, so
            // the separator may be a comma. A null byte count drops the suffix entirely.
            val sizeKb = resumeSizeBytes.value?.let {
                " • ${String.format("%.1f", it / 1024.0)} KB"
            }.orEmpty()
            Text(
                text = "Status: $status$sizeKb",
                style = MaterialTheme.typography.bodySmall
            )
            // The lambda is kept across recompositions and rebuilt only when scope, manager, api
            // or context changes.
            val onDownloadOnly = remember(scope, manager, api, context) {
                {
                    downloadAndOpenResume(
                        scope,
                        resumeFileSize,
                        resumeUrlState,
                        pendingOpenAfterDownload,
                        manager,
                        api,
                        context,
                        isDownloading,
                        resumeFileName
                    )
                }
            }
            OutlinedButton(
                onClick = onDownloadOnly,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isDownloading.value
            ) {
                if (isDownloading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp))
                } else {
                    Text("View / Download Resume")
                }
            }
        }

        val onChoosePdf = remember(openDocumentLauncher) {
            {
                // The picker is filtered to the PDF MIME type only.
                openDocumentLauncher.launch(arrayOf("application/pdf"))
            }
        }
        Button(
            onClick = onChoosePdf,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isUploading.value
        ) {
            if (isUploading.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp))
            } else {
                Text(
                    if (resumeFileName.value.isBlank()) {
                        "Choose PDF resume"
                    } else {
                        "Replace PDF resume"
                    }
                )
            }
        }
        Text(
            text = "PDF only • Maximum file size 10 MB • Your resume is stored privately.",
            style = MaterialTheme.typography.bodySmall
        )
    }
}
