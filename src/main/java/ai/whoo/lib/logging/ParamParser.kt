/*
 * Converts raw configuration strings into typed values through a Parsable prototype. When a key is
 * missing or cannot be parsed, it returns the caller's default and logs a CONFIG_PROBLEM warning.
 * The four log-level and override keys are exempt from the missing-key warning.
 */
package ai.whoo.lib.logging

internal class ParamParser {

    internal fun <T> tokenizeAndParse(
            key: String,
            rawValue: String?,
            prototype: Parsable<T>,
            defaultValue: List<T>): List<T> {

        val list = mutableListOf<T>()

        // A null string and an empty string both count as missing, so either one returns the
        // default list unchanged.
        if (rawValue == null || rawValue.isEmpty()) {
            if ("logAuditLevel" !=  key && "logLocalLevel" !=  key
                    && "logLocalOverride" !=  key && "logAuditOverride" !=  key) {
                logger.warn(EventType.CONFIG_PROBLEM) { "key $key was not found.  Returning its default Value: $defaultValue" }
            }
            return defaultValue
        }
        // Splitting "A,B" gives two tokens that are parsed in order. Tokens are not trimmed, so
        // "A, B" passes " B" to parse. A parse exception propagates here, unlike in
        // readValueOrDefault.
        for (token in rawValue.split(",")) {
            list.add(prototype.parse(token))
        }
        return list
    }

    internal fun <T> readValueOrDefault(
            key: String,
            valueStr: String?,
            prototype: Parsable<T>,
            defaultValue: T): T {

        if (valueStr != null) {
            try {
                return prototype.parse(valueStr)
            } catch (e: Throwable) {
                logger.warn(EventType.CONFIG_PROBLEM) { "key $key was found but we had trouble parsing its value $valueStr.  Returning the default Value: $defaultValue" }
                return defaultValue
            }
        } else {
            if ("logAuditLevel" !=  key && "logLocalLevel" !=  key
                    && "logLocalOverride" !=  key && "logAuditOverride" !=  key) {
                logger.warn(EventType.CONFIG_PROBLEM) { "key $key was not found.  Returning its default Value: $defaultValue" }
            }
            return defaultValue
        }
    }
}
