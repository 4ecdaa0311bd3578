package ai.whoo.lib.logging

// Base type of the nodes in a config tree; Branch is a node holding named children.

open class ConfigNode {
}
