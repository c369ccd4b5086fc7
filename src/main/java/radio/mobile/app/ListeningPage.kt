/*
 * Pages within the listening route, with Player as the default and fallback.
 */
package radio.mobile.app

enum class ListeningPage {
  Player,
  Chat,
  Selfies,
}
