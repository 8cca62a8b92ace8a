package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lazily cached reflection metadata for optional mod integrations. */
final class CompatReflection {
    /**
     * ClassValue keeps one cached map per class, so each class's methods are looked up once and
     * can be dropped along with the class.
     */
    private static final ClassValue<Map<String, List<Method>>> METHODS = new ClassValue<>() {
        @Override
        protected Map<String, List<Method>> computeValue(Class<?> type) {
            Map<String, List<Method>> methods = new HashMap<>();
            try {
                for (Method method : type.getMethods()) {
                    // Overloads share a name, so each name maps to all of its public methods,
                    // including inherited ones.
                    methods.computeIfAbsent(method.getName(), ignored -> new ArrayList<>()).add(method);
                }
            } catch (LinkageError | SecurityException ignored) {}
            // If the class fails to link, the map is simply empty and every lookup returns an
            // empty list rather than throwing.
            methods.replaceAll((name, overloads) -> List.copyOf(overloads));
            return Map.copyOf(methods);
        }
    };

    /**
     * Only fields declared on the class itself, not inherited ones; an empty array stands for a
     * class that could not be inspected.
     */
    private static final ClassValue<Field[]> FIELDS = new ClassValue<>() {
        @Override
        protected Field[] computeValue(Class<?> type) {
            try {
                return type.getDeclaredFields();
            } catch (LinkageError | SecurityException ignored) {
                return new Field[0];
            }
        }
    };

    static List<Method> methods(Class<?> type, String name) {
        return METHODS.get(type).getOrDefault(name, List.of());
    }

    static Field[] fields(Class<?> type) {
        return FIELDS.get(type);
    }

    private CompatReflection() {}
}
