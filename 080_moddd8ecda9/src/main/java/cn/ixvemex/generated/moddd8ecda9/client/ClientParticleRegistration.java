/*
 * On the client only, during the mod bus's particle provider registration, maps one vanilla
 * particle type to a factory that builds a BlockableWaterDropParticle for each particle spawned.
 */
package cn.ixvemex.generated.moddd8ecda9.client;

import cn.ixvemex.generated.moddd8ecda9.GeneratedMod;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientParticleRegistration {

    private ClientParticleRegistration() {
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // The six velocity arguments are dropped, so each particle gets only the level and spawn
        // position.
        event.registerSprite(ParticleTypes.f_123761_,
                (type, level, x, y, z, dx, dy, dz) -> new BlockableWaterDropParticle(level, x, y, z));
    }
}
