// Stand-in for Botania's GeneratingFlowerBlockEntity: a flower that makes mana, kept up to its
// maximum and saved with the flower (handing it to spreaders is Botania's engine).
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingFlowerBlockEntity extends BindableSpecialFlowerBlockEntity<Object> {
    private int mana;

    protected GeneratingFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract int getMaxMana();

    public int getMana() {
        return mana;
    }

    public void addMana(int mana) {
        this.mana = Math.min(getMaxMana(), this.mana + mana);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        mana = tag.getInt("mana");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putInt("mana", mana);
    }
}
