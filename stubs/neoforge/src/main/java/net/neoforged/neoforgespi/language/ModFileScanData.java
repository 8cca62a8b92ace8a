// Stand-in for NeoForge's ModFileScanData: what the loader found in one mod file, here the annotations
// on its classes (a class-level annotation each: its type, the class, the class's name).
package net.neoforged.neoforgespi.language;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.objectweb.asm.Type;

public class ModFileScanData {
    private final Set<AnnotationData> annotations = new LinkedHashSet<>();

    public ModFileScanData(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            // Only class annotations kept at runtime; NeoForge's scan also finds members'.
            for (Annotation annotation : type.getAnnotations()) {
                annotations.add(new AnnotationData(Type.getType(annotation.annotationType()), ElementType.TYPE, Type.getType(type), type.getName()));
            }
        }
    }

    public Set<AnnotationData> getAnnotations() {
        return annotations;
    }

    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName) {
    }
}
