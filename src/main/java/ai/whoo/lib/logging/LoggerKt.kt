/*
 * Holds the one shared Logger instance, which needs register(config) before its first log call.
 */
package ai.whoo.lib.logging

val logger = Logger()
