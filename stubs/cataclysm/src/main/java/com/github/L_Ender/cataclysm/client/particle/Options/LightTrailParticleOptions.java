// Stand-in for the Cataclysm mod's LightTrailParticleOptions: the client options of its light_trail particle.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;

public record LightTrailParticleOptions(float r, float g, float b, float width, float height, int entityid) implements ParticleOptions {
}
