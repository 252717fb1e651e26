/*
 * Holds fixed-text composable lambdas in one object, so each label for the notifications screen is
 * created once and reused. Three take a RowScope receiver, which fits row-shaped content slots
 * such as a button's content. The title takes no receiver and renders bold.
 */
package com.ixnolor.ixnolor_v2.feature.notifications.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletons {
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Close"
        )
    }
    val markAllAsReadLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Mark all as read"
        )
    }
    val markAsReadLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Mark as read"
        )
    }
    val notificationsTitle: @Composable () -> Unit = {
        Text(
            "Notifications",
            fontWeight = FontWeight.Bold
        )
    }
}
