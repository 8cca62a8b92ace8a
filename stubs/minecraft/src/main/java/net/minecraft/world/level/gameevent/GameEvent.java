// Stand-in for Minecraft's GameEvent: a vibration-making event in a world (what sculk hears), by
// name; a level records those that happen.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy");
    public static final GameEvent ELYTRA_GLIDE = new GameEvent("elytra_glide");
    public static final GameEvent ENTITY_DAMAGE = new GameEvent("entity_damage");
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Who caused it and the block state it concerns. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity sourceEntity, BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }
    }
}
