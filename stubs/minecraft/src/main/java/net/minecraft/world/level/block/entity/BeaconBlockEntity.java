// Stand-in for Minecraft's BeaconBlockEntity: a beacon, with its pyramid levels and chosen powers (the pyramid
// scan and the effects it gives are the engine's).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BeaconBlockEntity extends BlockEntity {
    private int levels;

    public BeaconBlockEntity(BlockPos pos, BlockState state) {
        // No type, unlike Minecraft's beacon.
        super(pos);
    }

    public int getLevels() {
        return levels;
    }

    public void setLevels(int levels) {
        this.levels = levels;
        setChanged();
    }
}
