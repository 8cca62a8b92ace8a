// Stand-in for the Cataclysm mod's LightningZapParticleOptions: the client options of its lightning_zap particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record LightningZapParticleOptions(int r, int g, int b, float gravity) implements ParticleOptions {
}
