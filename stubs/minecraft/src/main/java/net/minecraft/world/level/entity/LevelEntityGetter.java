// Stand-in for Minecraft's LevelEntityGetter: a level's entities, looked up by the game.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    /** Every entity in the level. */
    Iterable<T> getAll();
}
