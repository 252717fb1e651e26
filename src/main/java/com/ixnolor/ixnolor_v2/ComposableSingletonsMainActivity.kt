/*
 * Holds fixed text labels as composable lambdas with a RowScope receiver, so they fit row-based
 * content slots such as Material3 button content.
 */
package com.ixnolor.ixnolor_v2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * As an object, each lambda is built once and the same instance is reused on every recomposition.
 */
object ComposableSingletonsMainActivity {
  internal val createAccountLabel: @Composable RowScope.() -> Unit = { Text("Create a new account") }
  internal val forgotPasswordLabel: @Composable RowScope.() -> Unit = { Text("Forgot password?") }
  internal val forgotBackToSignInLabel: @Composable RowScope.() -> Unit = { Text("Back to sign in") }
  internal val backLabel: @Composable RowScope.() -> Unit = { Text("Back") }
  internal val resendOtpLabel: @Composable RowScope.() -> Unit = { Text("Resend OTP") }
  /**
   * Shows the same text as forgotBackToSignInLabel but is a separate value, so either can be
   * changed alone.
   */
  internal val resetBackToSignInLabel: @Composable RowScope.() -> Unit = { Text("Back to sign in") }
  internal val alreadyRegisteredLabel: @Composable RowScope.() -> Unit = { Text("Already registered? Sign in") }
}
