package cn.ixvemex.generated.cataclysmcompat.compat;

/**
 * Detects whether somakespells is present by looking for its mixin config
 * ({@code somakespells.mixins.json}) on the own, context and system class loaders.
 */
public final class SomakeGlowCompat {
    /**
     * Detection runs once at class load; later loader changes are not seen.
     */
    private static final boolean ACTIVE = detect();

    private SomakeGlowCompat() {}

    /** Whether the somakespells mixin config was found. */
    public static boolean active() {
        return ACTIVE;
    }

    private static boolean detect() {
        try {
            ClassLoader own = SomakeGlowCompat.class.getClassLoader();
            if (has(own)) return true;
            // Context loader may be null, which has() treats as not found.
            if (has(Thread.currentThread().getContextClassLoader())) return true;
            return has(ClassLoader.getSystemClassLoader());
        } catch (Throwable t) {
            return false;
        }
    }
    private static boolean has(ClassLoader cl) {
        // Null loader or missing resource both mean false.
        return cl != null && cl.getResource("somakespells.mixins.json") != null;
    }
}
