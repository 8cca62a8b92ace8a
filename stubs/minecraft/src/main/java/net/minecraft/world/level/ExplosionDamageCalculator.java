// Stand-in for Minecraft's ExplosionDamageCalculator: decides which blocks an explosion may break.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
