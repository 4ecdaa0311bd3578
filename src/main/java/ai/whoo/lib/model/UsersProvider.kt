/*
 * Supplies a collection of User objects through getUsers.
 */
package ai.whoo.lib.model

interface UsersProvider {
    fun getUsers() : Collection<User>;
}
