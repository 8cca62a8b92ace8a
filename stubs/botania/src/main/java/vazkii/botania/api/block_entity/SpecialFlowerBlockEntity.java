// Stand-in for Botania's SpecialFlowerBlockEntity: a functional flower's block entity, ticked
// through tickFlower by its block.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SpecialFlowerBlockEntity extends BlockEntity {
    protected SpecialFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Runs every tick of the flower's block. */
    public void tickFlower() {
    }

    /** Where the flower works from: its own position. */
    public BlockPos getEffectivePos() {
        return getBlockPos();
    }

    /** The area the wand shows, or null for none. */
    public RadiusDescriptor getRadius() {
        return null;
    }

    /** Marks the flower changed and tells the clients. */
    public void sync() {
        setChanged();
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }
}
