package radio.mobile.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Content of the stop button: a centered square glyph.
internal val stopButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "\u25a0",
        color = MaterialTheme.colorScheme.onPrimary,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        lineHeight = 13.sp,
    )
}
