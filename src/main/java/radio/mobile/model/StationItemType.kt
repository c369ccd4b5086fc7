/*
 * Lists the kinds a StationItem can have, including an Unknown case.
 */
package radio.mobile.model

enum class StationItemType {
    Song,
    DjSegment,
    StationId,
    Unknown
}
