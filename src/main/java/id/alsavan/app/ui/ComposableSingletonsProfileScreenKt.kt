/*
 * Supplies a reusable title for deleting an account, drawn as a large title in Stodi.riskHigh to
 * set the action apart.
 */
package id.alsavan.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import id.alsavan.app.R
import id.alsavan.app.ui.theme.Stodi

internal val deleteAccountTitle: @Composable () -> Unit = { Text(
    text = stringResource(id = R.string.delete_account),
    style = MaterialTheme.typography.titleLarge,
    color = Stodi.riskHigh
  ) }
