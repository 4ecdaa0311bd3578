/*
 * Holds one fixed demo warning text that ends in a newline.
 */
package ai.mnemo.doorphone.constants

class WhooPreferences {
     val demoWarning = "We hope that you are enjoying this demo.\n"
}
