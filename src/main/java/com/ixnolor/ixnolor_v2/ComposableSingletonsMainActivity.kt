package com.ixnolor.ixnolor_v2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures nothing and draws fixed text in a RowScope slot, so one shared instance per
 * label can be reused on every recomposition.
 */
object ComposableSingletonsMainActivity {
  internal val `lambda$562875788`: @Composable RowScope.() -> Unit = { Text("Create a new account") }
  internal val `lambda$727146600`: @Composable RowScope.() -> Unit = { Text("Forgot password?") }
  internal val `lambda$1705118638`: @Composable RowScope.() -> Unit = { Text("Back to sign in") }
  internal val `lambda$206380821`: @Composable RowScope.() -> Unit = { Text("Back") }
  internal val `lambda$-1239438548`: @Composable RowScope.() -> Unit = { Text("Resend OTP") }
  internal val `lambda$232840045`: @Composable RowScope.() -> Unit = { Text("Back to sign in") }
  internal val `lambda$1528513397`: @Composable RowScope.() -> Unit = { Text("Already registered? Sign in") }
}
