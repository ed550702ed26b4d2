package reflect

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Type

/**
 * M is covariant, so a Callable of a Method can be used wherever a Callable of Member is
 * expected.
 */
interface Callable<out M: Member> {
    /**
     * Executes a call on the underlying member with the given [args].
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    public fun call(vararg args: Any?): Any?

    /**
     * Underlying Java member.
     */
    public val member: M

    /**
     * Return parameter types of the Java member.
     */
    public val parameterTypes: List<Type>

    /**
     * Return type of the Java member.
     */
    public val returnType: Type

    /**
     * @throws IllegalArgumentException if the number of [args] doesn't match the callable's parameter count
     */
    fun checkArgumentCount(args: Array<Any?>) {
        // Only the argument count is compared; argument types are not checked here.
        if (Arity.parameterCount(this) != args.size) {
            throw IllegalArgumentException("Callable expects ${Arity.parameterCount(this)} arguments, but ${args.size} were provided.")
        }
    }
}
