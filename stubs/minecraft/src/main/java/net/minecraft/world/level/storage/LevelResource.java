// Stand-in for Minecraft's LevelResource: a place inside a world's folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /**
     * Only ROOT exists here; the game has more.
     */
    public static final LevelResource ROOT = new LevelResource(".");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
