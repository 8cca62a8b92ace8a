/*
 * A block entity for the cabinet's lower half that stores one cabinet item, an owner id and a list
 * of spirit tags. It also holds two controllers, one for placed spirits and one for summoned
 * blades, which it ticks every server tick. They are reset whenever the stored item changes, the
 * entity is removed, its chunk unloads or data is loaded on the server. Save data holds the owner
 * and the item. The spirits list reaches clients only through the update tag or through a packet
 * sent to players tracking the chunk.
 */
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
    /**
     * A new entity starts with a fresh cabinet item, not an empty stack.
     */
    private ItemStack cabinet = new ItemStack((ItemLike)ModItems.SWORD_CABINET.get());
    private UUID owner;
    private ListTag spirits = new ListTag();
    private final PlacedCabinetSpirits spiritController = new PlacedCabinetSpirits(this);
    /**
     * The position is read when the entity is constructed.
     */
    private final SummonedBladeController summoned = new SummonedBladeController(this.m_58899_());

    public UUID owner() {
        return this.owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        // This marks the entity dirty but, unlike setCabinet, sends no block update to clients.
        this.m_6596_();
    }

    public ListTag spirits() {
        return this.spirits;
    }

    /**
     * The list is replaced without marking the entity dirty. A packet goes out only when the level
     * is a server level.
     */
    public void updateSpirits(ListTag value) {
        this.spirits = value;
        if (this.f_58857_ instanceof ServerLevel serverLevel) {
            ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> serverLevel.m_46745_(this.f_58858_)), (Object)new PlacedSpiritsPacket(this.f_58858_, value));
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SwordCabinetBlockEntity entity) {
        entity.spiritController.tick((ServerLevel)level);
        ServerLevel serverLevel = (ServerLevel)level;
        // The owner resolves to an online player by id, or null when there is no owner or that
        // player is offline.
        ServerPlayer owner = entity.owner == null ? null : serverLevel.m_7654_().m_6846_().m_11259_(entity.owner);
        // The controllers receive the block's position as a vector, together with the current
        // cabinet item.
        entity.summoned.tick(serverLevel, owner, Vec3.m_82539_(pos), entity.cabinet());
    }

    @Override
    public void m_7651_() {
        this.spiritController.reset();
        this.summoned.reset();
        super.m_7651_();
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
        // An empty stack falls back to a fresh cabinet item, and any other stack is stored with a
        // count of one.
        this.cabinet = stack.m_41619_() ? new ItemStack((ItemLike)ModItems.SWORD_CABINET.get()) : stack.m_255036_(1);
        this.setChangedAndSync();
    }

    public ItemStack removeCabinet() {
        // The copy is taken before the stack is cleared. The stack is left empty, so a later
        // removal drops nothing.
        ItemStack result = this.cabinet.m_41777_();
        this.spiritController.reset();
        this.summoned.reset();
        this.spirits = new ListTag();
        this.cabinet = ItemStack.f_41583_;
        this.m_6596_();
        return result;
    }

    private void setChangedAndSync() {
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // The old and new states are the same, which only triggers a resync of the update tag
            // to clients.
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The spirits list is not written to save data.
        if (this.owner != null) {
            tag.m_128362_("Owner", this.owner);
        }
        if (!this.cabinet.m_41619_()) {
            tag.m_128365_("Cabinet", this.cabinet.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // Type 10 selects compound entries, and a missing key yields an empty list.
        this.spirits = tag.m_128437_("Spirits", 10);
        // Controllers are reset on the server, or before a level is attached, but not when a
        // client applies a data packet.
        if (this.f_58857_ == null || !this.f_58857_.f_46443_) {
            this.spiritController.reset();
            this.summoned.reset();
        }
        // A missing key restores a fresh cabinet, so an empty stack that was never saved reloads
        // as a new cabinet item.
        this.cabinet = tag.m_128425_("Cabinet", 10) ? ItemStack.m_41712_(tag.m_128469_("Cabinet")) : new ItemStack((ItemLike)ModItems.SWORD_CABINET.get());
    }

    public CompoundTag m_5995_() {
        CompoundTag tag = this.m_187482_();
        // The update tag adds a copy of the spirits list on top of the saved data.
        tag.m_128365_("Spirits", this.spirits.m_6426_());
        return tag;
    }

    public Packet<ClientGamePacketListener> m_58483_() {
        return (Packet)ClientboundBlockEntityDataPacket.m_195640_((BlockEntity)this);
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // The client runs the full load, so it receives the owner, the spirits and the cabinet
        // together.
        this.m_142466_(packet.m_131708_());
    }
}
