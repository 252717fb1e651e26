/*
 * Holds the fixed text, icons and card bodies for the home, job search, post-a-job, application,
 * payment and job-management screens, each as a composable lambda stored in a property of one
 * object. Since an object is initialised once, each lambda is created once and the same instance
 * is returned every time its property is read. The receiver type decides where a lambda fits:
 * RowScope lambdas match the content slot of Material 3 buttons, LazyItemScope lambdas are written
 * as lazy-list item bodies, ColumnScope lambdas match Card content, and plain lambdas suit slots
 * such as text-field labels, placeholders and icons. None takes parameters and all shown text is
 * fixed in the code, so the lambdas share no state and need no call order.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnolor.ixnolor_v2.R

/**
 * Properties that draw the same thing, such as the Retry, Close, Cancel and search-icon pairs, are
 * still separate values, so editing one never changes the other.
 */
object ComposableSingletonsAppHomeScreen {

    /**
     * Stacks the brand name in bold primary colour over a smaller labelSmall tagline in
     * onSurfaceVariant; the Column sets no spacing or alignment, so the two texts sit flush at the
     * start edge.
     */
    val brandColumn: @Composable (() -> Unit) = {
        Column {
            Text(
                text = "ixnoLor",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "People Helping People Find Jobs",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

    /**
     * This icon has a content description, unlike searchIcon, so accessibility services announce
     * it; a null here would make the bell silent.
     */
    val notificationsIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Notifications,
            contentDescription = "Notifications",
        )
    }

    /**
     * Takes a RowScope receiver so it can be passed straight to a Material 3 button's content
     * slot; the same holds for every label typed this way below.
     */
    val signOutButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Sign out")
    }

    /**
     * Places the headline and subtitle with a 6 dp gap; the LazyItemScope receiver lets it be
     * handed to a lazy list's item call unchanged.
     */
    val opportunityHeader: @Composable LazyItemScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = "Your next opportunity starts here",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "Discover jobs. Share opportunities. Help each other grow.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    /**
     * Only passes two fixed strings to AdvertisementSlot; sponsoredFeedAd calls the same
     * composable with different strings, so the two placements differ only in that text.
     */
    val homeBannerAd: @Composable LazyItemScope.() -> Unit = {
        AdvertisementSlot(
            description = "Home banner advertisement",
            placementText = "Promotional banner placement",
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so any meaning must come from the
     * field or button it sits in.
     */
    val searchIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
        )
    }

    val jobSearchPlaceholder: @Composable (() -> Unit) = {
        Text(
            text = "Job title, skill or location",
        )
    }

    val findJobsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Find jobs")
    }

    /**
     * Draws icon, Spacer and text in that order inside the button's Row; the 6 dp Spacer is the
     * only gap between icon and text, because the default Row arrangement adds none.
     */
    val postJobButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
        )
        Spacer(
            modifier = Modifier.width(width = 6.dp),
        )
        Text(
            text = "Post a job · Free",
        )
    }

    val viewAllLabel: @Composable RowScope.() -> Unit = {
        Text(text = "View all")
    }

    val seeAllLabel: @Composable RowScope.() -> Unit = {
        Text(text = "See all")
    }

    /**
     * The trailing ellipsis is one … character, not three dots, so a search for "..." in the
     * source will not find it.
     */
    val loadingOpportunitiesText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Loading live opportunities…",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Separate from searchRetryLabel even though both show Retry, so the feed and search retry
     * buttons can change text independently.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }

    /**
     * Forwards a fixed title and message to EmptyJobsMessage; noJobsFoundItem uses the same
     * composable for the empty search result with other strings.
     */
    val noActiveJobsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyJobsMessage(
            title = "No active jobs yet",
            message = "New opportunities posted by ixnoLor members will appear here.",
        )
    }

    val sponsoredFeedAd: @Composable LazyItemScope.() -> Unit = {
        AdvertisementSlot(
            description = "Sponsored feed placement",
            placementText = "In-feed advertisement placement",
        )
    }

    /**
     * The Row fills the card width with 16 dp padding on all sides and centres its children
     * vertically, so the arrow lines up with the middle of the two text lines.
     */
    val referralCardContent: @Composable (ColumnScope.() -> Unit) = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives this Column all width left after the arrow icon, which keeps the
            // icon at the right edge and makes long text wrap instead of pushing the icon out.
            Column(
                modifier = Modifier.weight(weight = 1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "Know someone looking for work?",
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Share opportunities and help someone move forward.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Tinted with primary to stand out on the primaryContainer card background; the null
            // description keeps it out of accessibility output.
            Icon(
                imageVector = Icons.Filled.ArrowForward,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }

    /**
     * Passes referralCardContent as the Card body, which fits because that lambda has a
     * ColumnScope receiver; the 18 dp corners differ from postingFreeCard, which keeps the default
     * card shape.
     */
    val referralCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
            ),
            content = referralCardContent,
        )
    }

    /**
     * The ₹100 amount is written here and again in applyButtonLabel, upiPaymentCardContent and
     * paymentHistoryCardContent, so changing the price means editing all four texts.
     */
    val priceNoticeText: @Composable (() -> Unit) = {
        Text(
            text = "₹100 per application. This includes a private chat with this job poster for this job application.",
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val applyButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Apply · ₹100")
    }

    val reportLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Report")
    }

    val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Close")
    }

    /**
     * Centres its children horizontally inside a full-width Column with 10 dp padding; the order
     * is QR image, payee name, payee ID, then amount.
     */
    val upiPaymentCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ContentScale.Fit scales the drawable to fit the full width and a 260 dp height
            // without cropping, so a square image on a wider screen leaves empty bands at the
            // sides.
            Image(
                painter = painterResource(id = R.drawable.upi_payment_qr),
                contentDescription = "UPI QR code for Alex Sample",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = 260.dp),
                contentScale = ContentScale.Fit,
            )

            Text(
                text = "Alex Sample",
                fontWeight = FontWeight.SemiBold,
            )

            Text(
                text = "UPI ID: alex.sample@upi",
                style = MaterialTheme.typography.bodySmall,
            )

            // Only the amount line uses primary colour and bold weight, making it the most
            // prominent text under the image.
            Text(
                text = "Amount: ₹100",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    val utrLabel: @Composable (() -> Unit) = {
        Text(text = "UPI transaction reference / UTR")
    }

    /**
     * The 8–30 character range is display text only; nothing in this lambda checks the length of
     * what is typed.
     */
    val utrHintText: @Composable (() -> Unit) = {
        Text(text = "Enter 8–30 character UTR")
    }

    val continueLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Continue")
    }

    val proceedToPaymentLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Proceed to payment")
    }

    /**
     * Kept apart from closeLabel even though both read Close, so each button's text can change
     * without touching the other.
     */
    val closeDialogLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Close")
    }

    val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Back")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    val detailsOptionalLabel: @Composable (() -> Unit) = {
        Text(text = "Details (optional)")
    }

    val evidenceLinkOptionalLabel: @Composable (() -> Unit) = {
        Text(text = "Evidence link (optional)")
    }

    val doneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Done")
    }

    /**
     * Separate from cancelLabel for the same reason; the two Cancel buttons share text but not an
     * instance.
     */
    val cancelFormLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    val findJobsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Find jobs",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
    }

    val jobSearchKeywordPlaceholder: @Composable (() -> Unit) = {
        Text(text = "Job title, company, skill or keyword")
    }

    /**
     * Draws exactly what searchIcon draws, but as its own value, so the search field icon and this
     * button icon can diverge later.
     */
    val searchIconButton: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
        )
    }

    /**
     * Uses titleMedium, a smaller style than the headlineSmall page headers, while the field
     * headers below only set SemiBold weight on the default style.
     */
    val advancedFiltersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Advanced filters",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    val locationPlaceholder: @Composable (() -> Unit) = {
        Text(text = "City, state or location")
    }

    val jobCategoryLabel: @Composable (() -> Unit) = {
        Text(text = "Job category")
    }

    val employmentTypeHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Employment type",
            fontWeight = FontWeight.SemiBold,
        )
    }

    val workModeHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Work mode",
            fontWeight = FontWeight.SemiBold,
        )
    }

    val experienceRangeHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Experience range (years)",
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * The experience, salary and post-form Minimum/Maximum labels draw identical text but are
     * separate instances, one pair per range field. Editing one pair leaves the others unchanged.
     */
    val minimumExperienceLabel: @Composable (() -> Unit) = {
        Text(text = "Minimum")
    }

    val maximumExperienceLabel: @Composable (() -> Unit) = {
        Text(text = "Maximum")
    }

    /**
     * The ₹ symbol sits in the header, so the Minimum and Maximum salary labels below carry no
     * currency of their own.
     */
    val salaryRangeHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Salary range (₹)",
            fontWeight = FontWeight.SemiBold,
        )
    }

    val minimumSalaryLabel: @Composable (() -> Unit) = {
        Text(text = "Minimum")
    }

    val maximumSalaryLabel: @Composable (() -> Unit) = {
        Text(text = "Maximum")
    }

    val searchJobsButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Search jobs")
    }

    val clearAllFiltersLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Clear all filters")
    }

    val searchingText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Searching live opportunities…",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    val searchRetryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }

    /**
     * Same EmptyJobsMessage call shape as noActiveJobsItem; only the title and message strings
     * change between the feed and search empty states.
     */
    val noJobsFoundItem: @Composable LazyItemScope.() -> Unit = {
        EmptyJobsMessage(
            title = "No jobs found",
            message = "Try changing your search terms or filters.",
        )
    }

    val postJobHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Post a job",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
    }

    /**
     * Padding sits on the inner Column rather than on the Card, so the primaryContainer background
     * reaches the card edges around the 16 dp inset text.
     */
    val postingFreeCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = "Posting is free",
                fontWeight = FontWeight.Bold,
            )
            // The 30-day active period stated here is repeated in reactivateLabel, so a different
            // period has to be changed in both places.
            Text(
                text = "Share an opportunity with the ixnoLor community. Your listing will be active for 30 days. You can reactivate it for another 30 days after expiry.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    /**
     * Unlike referralCard, no shape is passed, so the Card uses its default shape from
     * CardDefaults.
     */
    val postingFreeCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
            ),
            content = postingFreeCardContent,
        )
    }

    /**
     * Separate from minimumExperienceLabel, so the search filter and the post form can relabel
     * their ranges independently.
     */
    val postMinimumExperienceLabel: @Composable (() -> Unit) = {
        Text(text = "Minimum")
    }

    val postMaximumExperienceLabel: @Composable (() -> Unit) = {
        Text(text = "Maximum")
    }

    val previewJobPostLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Preview job post")
    }

    val jobPostPreviewText: @Composable (() -> Unit) = {
        Text(text = "Job post preview")
    }

    val editLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    /**
     * The five StatusGuide rows appear top to bottom in source order with 10 dp gaps; reordering
     * the calls reorders the guide on screen.
     */
    val statusGuideCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "Application status guide",
                fontWeight = FontWeight.Bold,
            )

            StatusGuide(
                title = "Submitted",
                body = "Your application and payment have been recorded.",
            )

            StatusGuide(
                title = "Viewed",
                body = "The job poster has opened your application.",
            )

            StatusGuide(
                title = "Shortlisted",
                body = "The job poster is considering your profile.",
            )

            StatusGuide(
                title = "Rejected",
                body = "The job poster has declined the application.",
            )

            StatusGuide(
                title = "Accepted",
                body = "The job poster has selected you.",
            )
        }
    }

    /**
     * The tighter 5 dp spacing keeps the title and its single explanation line close together.
     */
    val paymentHistoryCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                text = "Payment history",
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = "Each job application has its own ₹100 payment record and receipt. A payment cannot be reused for another job.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    /**
     * The chat icon sits above the title with the same 8 dp gap used between title and body, and
     * takes primary colour as its tint.
     */
    val conversationsCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.ChatBubbleOutline,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )

            Text(
                text = "Private application conversations",
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = "A conversation is created for a specific paid application. Your phone number and email are not displayed. Chat access closes when the associated job closes.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    /**
     * Has a ColumnScope receiver so it can serve as Card content, but draws only one Text with 14
     * dp padding, so the receiver adds nothing to its layout.
     */
    val mobilePreviewText: @Composable (ColumnScope.() -> Unit) = {
        Text(
            text = "This is the mobile UI preview. Live records and actions will be connected to your PHP API and MySQL database.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val closeJobLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Close job")
    }

    /**
     * The 30 days in the label matches the period described in postingFreeCardContent.
     */
    val reactivateLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Reactivate · 30 days")
    }
}
