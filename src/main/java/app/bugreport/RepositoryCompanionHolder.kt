/*
 * Declares an empty class whose only member is an empty companion object.
 */
package app.bugreport

class RepositoryCompanionHolder {
    companion object
}
