/*
 * Declares the mod's single particle type in a deferred register under the "g_shift_hud_hud"
 * namespace.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "g_shift_hud_hud");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MINOVSKY_STREAK =
            PARTICLE_TYPES.register("minovsky_streak", () -> new SimpleParticleType(true));

    private ModParticles() {
    }
}
