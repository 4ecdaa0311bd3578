/*
 * Declares an empty class with no members.
 */
package ai.mnemo.whoo.model

class PassExternalSyntheticBackport0
