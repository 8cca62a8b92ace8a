package cn.ixvemex.generated.seobj28seseseses.block;

import cn.ixvemex.generated.seobj28seseseses.ModBlocks;
import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.logic.PlacedCabinetSpirits;
import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeController;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;
import cn.ixvemex.generated.seobj28seseseses.net.PlacedSpiritsPacket;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class SwordCabinetBlockEntity extends BlockEntity {
    private ItemStack cabinet = new ItemStack((ItemLike)ModItems.SWORD_CABINET.get());
    private UUID owner;
    private ListTag spirits = new ListTag();
    private final PlacedCabinetSpirits spiritController = new PlacedCabinetSpirits(this);
    private final SummonedBladeController summoned = new SummonedBladeController(this.getBlockPos());

    public UUID owner() {
        return this.owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        this.setChanged();
    }

    public ListTag spirits() {
        return this.spirits;
    }

    /**
     * The list is replaced but not marked changed, and it is sent only to players tracking this
     * chunk. It is also never written to disk, so after a reload it reverts to what the load
     * reads.
     */
    public void updateSpirits(ListTag value) {
        this.spirits = value;
        if (this.level instanceof ServerLevel serverLevel) {
            ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> serverLevel.getChunkAt(this.worldPosition)), (Object)new PlacedSpiritsPacket(this.worldPosition, value));
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SwordCabinetBlockEntity entity) {
        entity.spiritController.tick((ServerLevel)level);
        ServerLevel serverLevel = (ServerLevel)level;
        // The owner is looked up each tick and is null while offline or unset. The blade
        // controller then gets null and must handle that.
        ServerPlayer owner = entity.owner == null ? null : serverLevel.getServer().getPlayerList().getPlayer(entity.owner);
        entity.summoned.tick(serverLevel, owner, Vec3.atBottomCenterOf(pos), entity.cabinet());
    }

    @Override
    public void setRemoved() {
        // Both controllers are reset when the entity is removed or its chunk unloads, so they keep
        // no state across the lifetime of the world object.
        this.spiritController.reset();
        this.summoned.reset();
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        this.spiritController.reset();
        this.summoned.reset();
        super.onChunkUnloaded();
    }

    public SwordCabinetBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType)ModBlocks.SWORD_CABINET_ENTITY.get(), pos, state);
    }

    public ItemStack cabinet() {
        return this.cabinet;
    }

    public void setCabinet(ItemStack stack) {
        this.spiritController.reset();
        this.summoned.reset();
        this.spirits = new ListTag();
        // An empty stack falls back to a fresh default cabinet, and only one item of any stack is
        // kept.
        this.cabinet = stack.isEmpty() ? new ItemStack((ItemLike)ModItems.SWORD_CABINET.get()) : stack.copyWithCount(1);
        this.setChangedAndSync();
    }

    public ItemStack removeCabinet() {
        // The copy is returned before the field is emptied, so callers own the result. It is empty
        // when removeCabinet has already run.
        ItemStack result = this.cabinet.copy();
        this.spiritController.reset();
        this.summoned.reset();
        this.spirits = new ListTag();
        // After removal the entity holds the empty stack, and saving omits the Cabinet tag.
        // Loading then restores a default cabinet rather than an empty one.
        this.cabinet = ItemStack.EMPTY;
        this.setChanged();
        return result;
    }

    private void setChangedAndSync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide) {
            // Flag 3 pushes the change to clients through the update packet and tag.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        if (this.owner != null) {
            tag.putUUID("Owner", this.owner);
        }
        if (!this.cabinet.isEmpty()) {
            tag.put("Cabinet", this.cabinet.save(new CompoundTag()));
        }
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.spirits = tag.getList("Spirits", 10);
        // Controllers are reset only on the server or before a level is attached. Client data
        // packets must not clear server-side logic.
        if (this.level == null || !this.level.isClientSide) {
            this.spiritController.reset();
            this.summoned.reset();
        }
        this.cabinet = tag.contains("Cabinet", 10) ? ItemStack.of((CompoundTag)tag.getCompound("Cabinet")) : new ItemStack((ItemLike)ModItems.SWORD_CABINET.get());
    }

    public CompoundTag getUpdateTag() {
        CompoundTag tag = this.saveWithoutMetadata();
        // Only the update tag adds Spirits, so clients receive the list while disk saves do not.
        tag.put("Spirits", this.spirits.copy());
        return tag;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return (Packet)ClientboundBlockEntityDataPacket.create((BlockEntity)this);
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // The client applies the packet through the normal load.
        this.load(packet.getTag());
    }
}
