/*
 * Registers, on the client mod event bus, the sprite-set provider for the beam dust particle type.
 * Each spawned particle's options are cast to beam dust options, and their color and scale are
 * copied into a plain dust options object that the beam particle is built from, together with the
 * sprite set.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EABeamDustOptions;
import cn.ixvemex.generated.mod47ef859b.EaParticleTypes;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EaParticleProviders {

    private EaParticleProviders() {
    }

    @SubscribeEvent
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet((ParticleType) EaParticleTypes.EA_BEAM_DUST.get(),
                sprites -> (options, level, x, y, z, dx, dy, dz) -> {
                    // The cast relies on this provider being registered only for the beam dust
                    // type, so the options it receives are expected to be beam dust options.
                    EABeamDustOptions beam = (EABeamDustOptions) options;
                    return new EABeamDustParticle(level, x, y, z, dx, dy, dz,
                            new DustParticleOptions(beam.getColor(), beam.getScale()), sprites);
                });
    }
}
