package scope

import descriptors.ClassDescriptor
import descriptors.ConstructorDescriptor
import descriptors.FunctionDescriptor
import names.Name

/**
 * Contributes names, constructors and functions for a class descriptor;
 * several contributors are combined by [CompositeScope].
 */
interface ScopeContributor {
    /**
     * Function names contributed for [thisDescriptor].
     */
    fun getFunctionNames(thisDescriptor: ClassDescriptor): List<Name>

    /**
     * Adds the contributed constructors of [thisDescriptor] to [result].
     */
    fun collectConstructors(thisDescriptor: ClassDescriptor, result: MutableList<ConstructorDescriptor>)

    /**
     * Adds the contributed functions named [name] to [result].
     */
    fun collectFunctions(thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<FunctionDescriptor>)

    /**
     * Variable names contributed for [thisDescriptor].
     */
    fun getVariableNames(thisDescriptor: ClassDescriptor): List<Name>

    /**
     * Adds the contributed variables named [name] to [result].
     */
    fun collectVariables(thisDescriptor: ClassDescriptor, name: Name, result: MutableCollection<FunctionDescriptor>)

    companion object {
        // Shared scope with no contributors. Name queries return empty lists, and the collect
        // calls leave the result untouched. One instance serves every caller.
        val emptyScope: CompositeScope = CompositeScope(emptyList())
    }
}
