/*
 * Holds one compressor block's state: whether a villager is inside, the wheat progress count and a
 * pending-output flag. Each setter calls setChanged so the chunk is marked for saving. The same
 * three fields are written to and read from NBT, and that NBT doubles as the client sync payload
 * through getUpdateTag and handleUpdateTag.
 */
package cn.ixvemex.generated.wasd323232.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VillagerCompressorBlockEntity extends BlockEntity {
    private boolean hasVillager;
    private int wheatProgress;
    private boolean produceVillager;

    public VillagerCompressorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VILLAGER_COMPRESSOR.get(), pos, state);
    }

    public boolean hasVillager() {
        return hasVillager;
    }

    public void setHasVillager(boolean hasVillager) {
        this.hasVillager = hasVillager;
        setChanged();
    }

    public int getWheatProgress() {
        return wheatProgress;
    }

    public void setWheatProgress(int wheatProgress) {
        // Negative input clamps to 0, e.g. -3 is stored as 0; values read back from NBT are not
        // clamped.
        this.wheatProgress = Math.max(0, wheatProgress);
        setChanged();
    }

    public boolean needsOutput() {
        return produceVillager;
    }

    public void setProduceVillager(boolean value) {
        this.produceVillager = value;
        setChanged();
    }

    /**
     * Has the same effect as setProduceVillager(false), clearing the output flag once a cycle's
     * output is taken.
     */
    public void consumeMaterialCycle() {
        this.produceVillager = false;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("HasVillager", hasVillager);
        tag.putInt("WheatProgress", wheatProgress);
        tag.putBoolean("ProduceVillager", produceVillager);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as false or 0, so older or empty tags load as an empty compressor.
        hasVillager = tag.getBoolean("HasVillager");
        wheatProgress = tag.getInt("WheatProgress");
        produceVillager = tag.getBoolean("ProduceVillager");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveWithoutMetadata writes the saveAdditional fields without the block entity id and
        // position.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        // Calls loadAdditional directly, so the client receives the three fields in the same way a
        // world load does.
        loadAdditional(tag, lookupProvider);
    }
}
