// Stand-in for Minecraft's WorldGenLevel: the world as structure pieces write into it (the server level here).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
