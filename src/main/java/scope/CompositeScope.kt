/*
 * Merges several scope contributors into one by asking each in list order. Name queries
 * concatenate each contributor's list into a new list, while collect calls pass the same
 * caller-owned result collection to every contributor, so they add to what is already there.
 */
package scope

import descriptors.ClassDescriptor
import descriptors.ConstructorDescriptor
import descriptors.FunctionDescriptor
import names.Name

/**
 * Combines several [ScopeContributor]s by delegating to each of them in order.
 *
 * @param inner contributors to delegate to.
 */
class CompositeScope(inner: List<ScopeContributor>) : ScopeContributor {

    private val scopes: List<ScopeContributor> = inner

    override fun getFunctionNames(thisDescriptor: ClassDescriptor): List<Name> {
        val result = mutableListOf<Name>()
        for (scope in scopes) {
            // Duplicates are kept: contributors returning [foo] and [foo, bar] give [foo, foo,
            // bar].
            result.addAll(scope.getFunctionNames(thisDescriptor))
        }
        return result
    }

    override fun collectConstructors(thisDescriptor: ClassDescriptor, result: MutableList<ConstructorDescriptor>) {
        for (scope in scopes) {
            // Nothing is cleared first; with no contributors, result is left as passed in.
            scope.collectConstructors(thisDescriptor, result)
        }
    }

    override fun collectFunctions(
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<FunctionDescriptor>
    ) {
        for (scope in scopes) {
            scope.collectFunctions(thisDescriptor, name, result)
        }
    }

    override fun getVariableNames(thisDescriptor: ClassDescriptor): List<Name> {
        val result = mutableListOf<Name>()
        for (scope in scopes) {
            result.addAll(scope.getVariableNames(thisDescriptor))
        }
        return result
    }

    override fun collectVariables(thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<FunctionDescriptor>) {
        for (scope in scopes) {
            scope.collectVariables(thisDescriptor, name, result)
        }
    }
}
