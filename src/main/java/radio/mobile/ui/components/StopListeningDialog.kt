/*
 * Shows a confirm-or-cancel alert only while visible is true; the cancel button and any outside
 * dismissal both call onDismiss. Since the dialog never hides itself, the caller's callbacks must
 * set visible to false.
 */
package radio.mobile.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun StopListeningDialog(
    visible: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (!visible) return

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("停止收听") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("停止收听对话") },
        text = { Text("确认停止当前对话收听？") },
    )
}
