package ai.mnemo.whoo.extensions

/**
 * Assigned in Config.registerLogger. Reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var config: Config
