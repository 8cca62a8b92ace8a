package cn.ixvemex.generated.slashbladecasket.block;

import cn.ixvemex.generated.slashbladecasket.ModBlocks;
import cn.ixvemex.generated.slashbladecasket.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SwordCabinetBlockEntity extends BlockEntity {
    private ItemStack cabinet = new ItemStack(ModItems.SWORD_CABINET.get());

    public SwordCabinetBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SWORD_CABINET_ENTITY.get(), pos, state);
    }

    public ItemStack cabinet() { return cabinet; }

    /**
     * An empty value puts back a fresh default cabinet item instead of clearing; any other stack
     * is stored as a single copy.
     */
    public void setCabinet(ItemStack value) {
        cabinet = value.isEmpty() ? new ItemStack(ModItems.SWORD_CABINET.get()) : value.copyWithCount(1);
        setChanged();
        // Pushes the change to clients so the displayed blades update; skipped while no level is
        // attached.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Unlike setCabinet, this leaves the slot empty and sends no block update.
     */
    public ItemStack removeCabinet() {
        ItemStack result = cabinet.copy();
        cabinet = ItemStack.EMPTY;
        setChanged();
        return result;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // An empty cabinet is not written, so on reload it comes back as the default item rather
        // than empty.
        if (!cabinet.isEmpty()) tag.put("Cabinet", cabinet.saveOptional(provider));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        cabinet = tag.contains("Cabinet")
                ? ItemStack.parseOptional(provider, tag.getCompound("Cabinet"))
                : new ItemStack(ModItems.SWORD_CABINET.get());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveWithoutMetadata(provider); }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
