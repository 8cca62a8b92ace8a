// Stand-in for Minecraft's GameType (game mode).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** The mode of that name, or the fallback. */
    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return fallback;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
