package ai.mnemo.whoo.activities

/**
 * Top-level mutable flag, starts false, and any code in the module can change it.
 */
public var hack_calljustEnded: Boolean = false
