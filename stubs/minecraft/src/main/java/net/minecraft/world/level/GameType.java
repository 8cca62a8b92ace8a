// Stand-in for Minecraft's GameType (game mode).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
