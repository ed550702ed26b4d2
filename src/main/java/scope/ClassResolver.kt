/*
 * Resolves a Java class model to its class descriptor by one of three routes: the resolver cache
 * for named source classes, the outer class's inner-classes scope for nested classes, or a package
 * fragment for top-level classes.
 */
package scope

import cache.JavaResolverCache
import common.NoLookupLocation
import descriptors.ClassDescriptor
import fragments.PackageFragmentProvider
import javamodel.JavaClass
import javamodel.SourceKind

class ClassResolver(
    val packageFragmentProvider: PackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache
    ) {

    /**
     * Find the class descriptor corresponding to the given Java class.
     */
    fun resolveClass(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName
        if (fqName != null && javaClass.origin === SourceKind.SOURCE) {
            return javaResolverCache.resolve(fqName)
        }
        val outerClass = javaClass.outerClass
        // Nested classes recurse up to the outermost class; a missing descriptor at any level, or
        // a classifier that is not a class, yields null.
        if (outerClass != null) {
            val outerClassDescriptor = resolveClass(outerClass)
            val unsubstitutedInnerClassesScope =
                outerClassDescriptor?.unsubstitutedInnerClassesScope
            val contributedClassifier = unsubstitutedInnerClassesScope?.getContributedClassifier(
                javaClass.name,
                NoLookupLocation.FROM_JAVA_LOADER
            )
            return contributedClassifier as? ClassDescriptor
        }

        // A source class with no name also falls through to here and gets null.
        if (fqName == null) return null
        val packageFqName = fqName.parent()
        // Only the first fragment of the package is searched.
        val packageFragment = packageFragmentProvider.getPackageFragments(packageFqName).firstOrNull()
        return packageFragment?.findClass(javaClass)
    }
}
