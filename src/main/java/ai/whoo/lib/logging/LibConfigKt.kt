package ai.whoo.lib.logging

/**
 * Reachability of this host decides whether audits go remote.
 */
val AZURE = "audit-host.example"

/**
 * Same host with the https scheme.
 */
val AZURE_SERVER = "https://" + "audit-host.example"
