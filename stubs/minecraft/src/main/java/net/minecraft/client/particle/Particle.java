// Stand-in for Minecraft's Particle: one particle in the client's level (the stand-in draws none).
package net.minecraft.client.particle;

public abstract class Particle {
}
