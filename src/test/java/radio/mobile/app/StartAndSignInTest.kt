package radio.mobile.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsSignedOutWithALogInButton() {
        TestRadio.launchApp()
        compose.onNodeWithTag("lean_back_player_page").assertIsDisplayed()
        compose.onNodeWithText("Log in").assertIsDisplayed()
    }

    @Test
    fun signsInThroughTheBrowserAndShowsTheStations() {
        val app = TestRadio.launchApp()
        TestRadio.signInThroughTheApp(compose, app)
        compose.onNodeWithText("OneShot Backroom").assertIsDisplayed()
        assertEquals(null, app.get().intent.data)
    }
}
