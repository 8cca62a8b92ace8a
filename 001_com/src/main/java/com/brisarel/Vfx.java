package com.brisarel;

/**
 * Compile-time switch for ALL visual effects (particles, explosions, death/vanish FX).
 *
 * As a compile-time constant, code guarded by {@link #ENABLED} is compiled away when it is
 * {@code false}.
 */
public final class Vfx {

    /** Whether to spawn particles / explosions / death & vanish effects. */
    public static final boolean ENABLED = true;

    /**
     * Holds only the constant and is never instantiated.
     */
    private Vfx() {}
}
