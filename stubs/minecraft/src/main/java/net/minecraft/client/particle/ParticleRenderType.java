// Stand-in for Minecraft's ParticleRenderType: the sheet a particle is drawn on (the stand-in draws none).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType() {
    };
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {
    };
    // part 090 (nether army)
    ParticleRenderType PARTICLE_SHEET_LIT = new ParticleRenderType() {
    };
}
