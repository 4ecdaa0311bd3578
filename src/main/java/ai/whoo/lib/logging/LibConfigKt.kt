package ai.whoo.lib.logging

/**
 * Reachability of this host decides whether audits go remote. The setting whoo.server (a system
 * property such as http://127.0.0.1:8080) points the code at another server; its host is used here.
 */
val AZURE = System.getProperty("whoo.server")?.let { java.net.URI(it).host } ?: "audit-host.example"

/**
 * Same host with the https scheme, or the whoo.server setting when it is given.
 */
val AZURE_SERVER = System.getProperty("whoo.server") ?: ("https://" + "audit-host.example")
