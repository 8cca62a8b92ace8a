/*
 * Declares the deferred registry of particle types under the mod namespace and its single entry,
 * ea_beam_dust, whose options are EABeamDustOptions. Entries only exist once the register is
 * attached to the mod event bus.
 */
package cn.ixvemex.generated.mod47ef859b;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EaParticleTypes {
    private EaParticleTypes() {}

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "mod_47ef859b");

    public static final DeferredHolder<ParticleType<?>, ParticleType<EABeamDustOptions>> EA_BEAM_DUST =
        PARTICLES.register("ea_beam_dust", () -> new ParticleType<EABeamDustOptions>(true) {
            @Override
            public MapCodec<EABeamDustOptions> codec() {
                return EABeamDustOptions.CODEC;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, EABeamDustOptions> streamCodec() {
                return EABeamDustOptions.STREAM_CODEC;
            }
        });
}
