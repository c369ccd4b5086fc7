/*
 * Draws two station screens in Compose: one shown while a selected station connects, and an index
 * that lists stations above an account-connect button. Each page is an outer Column using
 * SpaceBetween, so the top content and the bottom element (the health dot or the auth button)
 * spread apart only when the caller's modifier gives the page more height than its content. Both
 * pages reuse the private StationRow, where the artwork, the title and the button all call the
 * same click callback. The connecting page passes a do-nothing callback and a "Connecting" label
 * in place of the default microphone icon.
 */
package radio.mobile.ui.station

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import radio.mobile.android.R
import radio.mobile.station.StationUiState
import radio.mobile.ui.LeanBackUiState
import radio.mobile.ui.player.StreamHealthDot

/**
 * Shows the station's row when a StationUiState is given, otherwise only the title from state,
 * with the status label beneath in both cases.
 */
@Composable
fun SelectedStationConnectingPage(
    station: StationUiState?,
    state: LeanBackUiState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // With no station there is no artwork or button, just state.stationTitle cut to one
            // ellipsized line, unlike the two lines the row allows.
            if (station == null) {
                Text(
                    text = state.stationTitle,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 23.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            } else {
                // The remembered empty lambda keeps the same callback instance across
                // recompositions, so taps on the artwork, title or button do nothing here.
                StationRow(
                    station = station,
                    onStationClick = remember { {} },
                    actionContent = { Text(text = "Connecting") },
                )
            }
            Text(
                text = state.statusLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // Sits below the top Column and is pushed to the bottom of the page by SpaceBetween.
        StreamHealthDot(state = state.streamHealth)
    }
}

/**
 * Lists every station in order with 24dp between rows, then the account button; a station tap
 * reports that station, while the auth button takes no argument.
 */
@Composable
fun StationIndexPage(
    stations: List<StationUiState>,
    onStationClick: (StationUiState) -> Unit,
    onAuthClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Each row's lambda captures its own station and is rebuilt only when the callback or
            // that station changes; with an empty list only the auth button is drawn.
            stations.forEach { station ->
                val onClick = remember(onStationClick, station) { { onStationClick(station) } }
                StationRow(station = station, onStationClick = onClick)
            }
        }

        // The testTag "lean_back_auth" lets UI tests find this button.
        OutlinedButton(
            onClick = onAuthClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .testTag("lean_back_auth"),
        ) {
            // The contentDescription is null because the Text label next to it already names the
            // action.
            Icon(
                painter = painterResource(R.drawable.station_selector_ic_connect),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.size(8.dp))
            Text(text = "Connect Account")
        }
    }
}

/**
 * Builds one card row for a station: 104dp artwork on the left, with the title and an action
 * button filling the rest of the width.
 */
@Composable
private fun StationRow(
    station: StationUiState,
    onStationClick: () -> Unit,
    actionContent: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.station_selector_ic_mic),
            contentDescription = "Listen",
        )
    },
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black.copy(alpha = 0.34f))
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.14f),
                shape = RoundedCornerShape(10.dp),
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The request is rebuilt on each composition. Hardware bitmaps are turned off so Coil
        // decodes the image into a software bitmap, and crossfade fades the image in once it
        // loads.
        val iconModel = ImageRequest.Builder(LocalContext.current)
            .data(station.iconUri)
            .allowHardware(false)
            .crossfade(true)
            .build()

        // ContentScale.Fit keeps the whole artwork inside the 104dp square, and the black
        // background fills any space it leaves.
        AsyncImage(
            model = iconModel,
            contentDescription = "${station.title} station artwork",
            modifier = Modifier
                .size(104.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black)
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.18f),
                    shape = RoundedCornerShape(8.dp),
                )
                .clickable(onClick = onStationClick)
                .testTag("station_icon"),
            contentScale = ContentScale.Fit,
        )

        // weight(1f) gives this Column the width left after the 104dp image and the 16dp gap, so a
        // long title wraps here instead of pushing the image aside.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Titles get up to two lines before the ellipsis.
            Text(
                text = station.title,
                modifier = Modifier
                    .clickable(onClick = onStationClick)
                    .testTag("station_title"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            Button(
                onClick = onStationClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .testTag("station_listen"),
            ) {
                // By default this draws the microphone icon described as "Listen".
                actionContent()
            }
        }
    }
}
