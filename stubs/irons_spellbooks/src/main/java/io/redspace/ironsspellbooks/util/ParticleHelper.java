// Stand-in for Iron's Spellbooks' ParticleHelper: the mod's own particle kinds spells draw with.
package io.redspace.ironsspellbooks.util;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleHelper {
    public static final ParticleOptions BLOOD = register("blood");
    public static final ParticleOptions BLOOD_GROUND = register("blood_ground");
    public static final ParticleOptions SIPHON = register("siphon");
    public static final ParticleOptions UNSTABLE_ENDER = register("unstable_ender");

    private ParticleHelper() {
    }

    private static ParticleOptions register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, "irons_spellbooks:" + name, new SimpleParticleType(false));
    }
}
