// Stand-in for Forge's Capability: a named kind of thing a block entity may offer (items, fluids).
// Held with Minecraft's stand-in, as Forge patches BlockEntity.getCapability to take it; the loader's
// side says what a block entity with no provider of its own offers (ForgeCapabilities).
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What the block entity offers on that side (null: unsided), or null. */
    public T fromBlockEntity(BlockEntity blockEntity, Direction side) {
        return null;
    }
}
