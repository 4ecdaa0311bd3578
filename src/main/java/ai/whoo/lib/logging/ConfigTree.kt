/*
 * Builds, copies, compares and merges configuration trees made of Branch and Leaf nodes. toTree
 * turns a nested map into a tree, clone deep-copies one, and combine lays a sparse override over a
 * primary tree. findAdjustment compares an old and a new tree: findDivergenceRecursion walks both
 * together, processBranches and processLeafs report changes at a path written as "$", ".key" and
 * "[index]", and the path goes deeper while exactly one child subtree differs. The private
 * String.split turns these paths back into keys, and dig follows them.
 */
package ai.whoo.lib.logging

@Suppress("EXPERIMENTAL_API_USAGE")
internal fun clone(original: Branch): Branch {
    val children: MutableMap<String, ConfigNode> = mutableMapOf()
    original.children.forEach { (key, item) ->
        when (item) {
            is Leaf -> children[key] = Leaf(item.value)
            else    -> children[key] = clone(item as Branch)
        }
    }
    return Branch(children)
}

@Suppress("EXPERIMENTAL_API_USAGE")
internal fun toTree(raw: Map<String, Any?>): Branch {
    val node = mutableMapOf<String, ConfigNode>()
    // Nested maps become branches and any other value becomes a Leaf of its toString text, so 5 is
    // stored as "5" and null as "null".
    raw.forEach { (key, value) ->
        when (value) {
            is Map<*, *> -> node[key] = toTree(value as Map<String, Any?>)
            else -> node[key] = Leaf(value.toString())
        }

    }
    return Branch(node)
}

@Suppress("EXPERIMENTAL_API_USAGE")
internal fun findAdjustment(
    old: Branch,
    new: Branch
): Adjustment {
    // Its branch holds entries of new that differ from old, taken at the deepest path where the
    // two diverge.
    val oldSansNew = findDivergence(old, new)
    // The same walk with the trees swapped yields entries of old; findShallowDifference keeps the
    // keys missing from new at that path and turns them into empty leaves to delete.
    val newDivergence = findDivergence(new, old)
    val newSansOld = findShallowDifference(newDivergence, new)
    // A divergence equal to an empty Branch means there is nothing to update, so update is null.
    val real_old: AdjustmentItem? = when (oldSansNew.branch) {
        Branch(mutableMapOf())
                                       -> null
        else                           -> oldSansNew
    }

    return Adjustment(
        update = real_old,
        delete = newSansOld
    )
}

@Suppress("EXPERIMENTAL_API_USAGE")
private fun findDivergence(old: Branch, branch: Branch): AdjustmentItem {
    // The walk starts at the root path "$" and the hasChanges flag is dropped; a result with no
    // change has xpath "" and an empty branch.
    val result = findDivergenceRecursion("$", old, branch)
    return AdjustmentItem(result.xpath, result.branch)
}

@Suppress("EXPERIMENTAL_API_USAGE")
private fun findDivergenceRecursion(inPath: String, old: Branch, branch: Branch)
        : FlaggedAdjustmentItem {
    val branches: FlaggedAdjustmentItem = processBranches(inPath, old, branch)
    val leafs: FlaggedAdjustmentItem = processLeafs(inPath, old, branch)

    if (branches.hasChanges && leafs.hasChanges) {
        // processLeafs only ever reports inPath, so the paths match when the branch change is also
        // at this level; the two child maps are then merged, and a leaf wins on a shared key.
        if (branches.xpath == leafs.xpath) {
            return FlaggedAdjustmentItem(
                branches.xpath, Branch(branches.branch.children
                    + leafs.branch.children), true)
        } else {
            // Here the branch change lies deeper. Its path relative to this level gives the first
            // key, and the whole new subtree under that key is added beside the changed leaves:
            // with leafs at "$" and branches at "$.a.b", the key is "a".
            return FlaggedAdjustmentItem(
                leafs.xpath, Branch(
                    leafs.branch.children + Pair(
                        branches.xpath.replace(leafs.xpath, "").split().first(),
                        branch.children[branches.xpath.replace(leafs.xpath, "").split().first()]!!
                    )
                ), true
            )
        }
    } else if (branches.hasChanges) {
        return branches
    } else {
        return leafs
    }
}

@Suppress("EXPERIMENTAL_API_USAGE")
private fun processBranches(
    inPath: String,
    old: Branch,
    branch: Branch
): FlaggedAdjustmentItem {
    val rc = mutableMapOf<String, FlaggedAdjustmentItem>()
    val newBranches: Map<String, Branch> = mutableMapOf<String, Branch>().apply {
        branch.children.forEach { (key, value) ->
            when (value) {
                is Branch -> this[key] = value
                else      -> {
                }
            }
        }
    }
    val oldBranches: Map<String, Branch> = mutableMapOf<String, Branch>().apply {
        old.children.forEach { (key, value) ->
            when (value) {
                is Branch -> this[key] = value
                else      -> {
                }
            }
        }
    }

    // Only keys found in both trees are descended into, and the old child is cast to Branch, so it
    // must be a branch there as well.
    newBranches.forEach { (key, value) ->
        if (old.children.keys.contains(key)) {
            // numeric keys are array indices, others are object members
            val inPathAppendix = "${
            if (key.toIntOrNull() == null) {
                ".${key}"
            } else {
                "[${key}]"
            }
            }"
            val afp = findDivergenceRecursion(
                "${inPath}${inPathAppendix}", old.children[key] as Branch, value
            )
            if (afp.hasChanges) {
                rc[key] = afp
            }
        }
    }
    // With exactly one changed child, the deeper result is passed up and the path narrows.
    // Otherwise all differing new subtrees, counting keys new at this level, are returned whole at
    // inPath when there are two or more.
    if (rc.count() == 1) {
        return rc.values.first()
    } else {
        val drc = newBranches.filter { oldBranches[it.key] != newBranches[it.key] }
        if (drc.count() > 1) {
            return FlaggedAdjustmentItem(inPath, Branch(drc), true)
        }
        // With at most one differing subtree and no flagged child, this level counts as changed
        // only if a branch key is new here.
        val nnb = newBranches.filter { !oldBranches.keys.contains(it.key) }
        return when (nnb.isNotEmpty()) {
            true  -> FlaggedAdjustmentItem(inPath, Branch(nnb), true)
            false -> FlaggedAdjustmentItem("", Branch(emptyMap()), false)
        }
    }
}

@Suppress("EXPERIMENTAL_API_USAGE")
private fun processLeafs(
    inPath: String,
    old: Branch,
    branch: Branch
): FlaggedAdjustmentItem {
    val oldLeafs: Map<String, Leaf> = mutableMapOf<String, Leaf>().apply {
        old.children.forEach { (key: String, value: ConfigNode) ->
            when (value) {
                is Leaf -> this[key] = value
                else    -> {
                }
            }
        }
    }
    val newLeafs: Map<String, Leaf> = mutableMapOf<String, Leaf>().apply {
        branch.children.forEach { (key: String, value: ConfigNode) ->
            when (value) {
                is Leaf -> this[key] = value
                else    -> {
                }
            }
        }
    }

    // Added leaves count as dirty because the old lookup gives null; keys found only in old are
    // never checked here, and the reversed walk in findAdjustment covers them.
    val dirtyLeafs = newLeafs.filter { oldLeafs[it.key] != newLeafs[it.key] }
    if (dirtyLeafs.isNotEmpty()) {
        return FlaggedAdjustmentItem(inPath, Branch(dirtyLeafs), true)
    } else {
        val newNewLeafs = newLeafs.filter { !oldLeafs.keys.contains(it.key) }
        return when (newNewLeafs.isNotEmpty()) {
            true  -> FlaggedAdjustmentItem(inPath, branch, true)
            false -> FlaggedAdjustmentItem("", Branch(emptyMap()), false)
        }
    }
}

@Suppress("EXPERIMENTAL_API_USAGE")
private fun findShallowDifference(
    oldSansNew: AdjustmentItem,
    branch: Branch
): AdjustmentItem? {

    // If the path cannot be followed in branch, dig stops at the last branch it reached, and keys
    // are compared there.
    val branchAtXPath = dig(oldSansNew.xpath, branch)
    val leafsToRemove: List<String> = oldSansNew.branch.children.keys.filter {
        !branchAtXPath.children.keys.contains(it)
    }
    if (leafsToRemove.isEmpty()) {
        return null
    } else {
        val leafsToCreate: Map<String, ConfigNode> = leafsToRemove.map { it to Leaf("") }.toMap()
        return AdjustmentItem(
            xpath = oldSansNew.xpath, branch = Branch(leafsToCreate)
        )
    }
}

private fun dig(xpath: String, inDeep: Branch): Branch {
    // A segment that names a Leaf or an absent key leaves the position unchanged, so the result is
    // the deepest branch reachable.
    val path = xpath.split()
    var deep = inDeep
    path.forEach {
        when (val inner = deep.children[it]) {
            is Leaf   -> {
            }
            is Branch -> deep = inner
        }
    }
    return deep
}

private fun String.split(): List<String> {
    // The text is split on "$", ".", "[" and "]" and the first piece is dropped only if it is
    // empty, so ".a.b" gives "a", "b" and "$.a[0]" gives "", "a", "0", "".
    val split = split("[$.\\[\\]]".toRegex())
    return when {
        split.first() == "" -> split.subList(1, split.size)
        else                -> split
    }
}

fun combine(primary: Branch, sparseOverride: Branch): Branch {
    val children: MutableMap<String, ConfigNode> = mutableMapOf()
    // Primary keys come first. A branch is merged with the override's branch under the same key,
    // which must be a Branch, or with an empty branch. A leaf is replaced by whatever the override
    // holds under its key.
    primary.children.forEach {
        when (val bra = it.value) {
            is Branch -> {
                children[it.key] = combine(
                    bra, when {
                        sparseOverride.children.containsKey(it.key) -> {
                            sparseOverride.children[it.key] as Branch
                        }
                        else                                        -> {
                            Branch(emptyMap())
                        }
                    }
                )
            }
            else      -> {
                when {
                    sparseOverride.children.containsKey(it.key) -> {
                        children[it.key] = sparseOverride.children[it.key]!!
                    }
                    else                                        -> {
                        children[it.key] = it.value
                    }
                }
            }
        }
    }
    // Keys found only in the override are added after them. For example, primary {a:1, b:{c:2}}
    // with override {b:{d:3}, e:4} gives {a:1, b:{c:2, d:3}, e:4}.
    sparseOverride.children.forEach {
        when {
            children.containsKey(it.key) -> {
            }
            else                         -> {
                when (it.value) {
                    is Branch -> {
                        children[it.key] = combine(
                            Branch(emptyMap()), it.value as Branch
                        )
                    }
                    else      -> {
                        children[it.key] = sparseOverride
                            .children[it.key]!!
                    }
                }
            }
        }
    }
    return Branch(children)
}
