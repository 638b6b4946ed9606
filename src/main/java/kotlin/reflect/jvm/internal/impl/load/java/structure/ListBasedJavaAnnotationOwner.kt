/*
 * Looks up an annotation by fully qualified name by scanning the annotations list. It returns the
 * first match, or null if none matches; entries with a null classId never match.
 */
package kotlin.reflect.jvm.internal.impl.load.java.structure

import kotlin.reflect.jvm.internal.impl.name.FqName

interface ListBasedJavaAnnotationOwner : JavaAnnotationOwner
{
    override fun findAnnotation(fqName: FqName): JavaAnnotation? {
        return annotations
                .firstOrNull { it.classId?.asSingleFqName() == fqName }
    }
}
