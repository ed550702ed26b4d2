/*
 * Lifecycle states the cast player tracks, each labelled with its name.
 */
package app.player

enum class PlayerState(var label: String) {
    INIT("INIT"),
    PREPARE("PREPARE"),
    PLAY("PLAY"),
    PAUSE("PAUSE"),
    STOP("STOP"),
    ERROR("ERROR")
}
