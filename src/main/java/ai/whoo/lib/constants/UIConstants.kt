/*
 * Holds fixed display strings and a default client location identifier.
 */
package ai.whoo.lib.constants

class UIConstants {
    val intercom_appName = "Example Intercom"
    val app_email = "info@company.example"


    companion object {
        const val defaultClientLocationId: Int = 38
    }
}
