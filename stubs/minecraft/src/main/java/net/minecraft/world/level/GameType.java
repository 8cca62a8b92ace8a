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

    /** The mode of that id (0 survival ... 3 spectator), survival for an unknown id. */
    public static GameType byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
