/*
 * Mirrors the shop's OPEN flag and tracks when the opening animation started. Only the Open flag
 * is saved to disk and sent in update tags. On the client a live data packet stamps animStart with
 * the current game time when the shop is open. The initial chunk sync and loading from disk leave
 * animStart at -1.
 */
package cn.ixvemex.generated.swarmdrones.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ShopBlockEntity extends BlockEntity {

    /**
     * Starts from the block state, so a shop opened before this entity was made is seen as open.
     */
    private boolean open;

    /**
     * -1 means no animation start has been recorded, as after loading or an initial sync.
     */
    private long animStart = -1L;

    public ShopBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.SHOP_BE.get(), pos, state);
        this.open = state.m_61143_(ShopBlock.OPEN);
    }

    public boolean isOpen() {
        return open;
    }

    public long animStart() {
        return animStart;
    }

    public void markOpened() {
        open = true;
        // Marks the entity as changed so the new flag is saved, then sends a block update so
        // clients receive the data packet that starts the animation.
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Open", open);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        open = tag.m_128471_("Open");
        // Loaded data never carries an animation time, so any earlier start time is cleared.
        animStart = -1L;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Only the flag is sent to clients; animStart stays local to each side.
        tag.m_128379_("Open", open);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            apply(tag, true);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        apply(tag, false);
    }

    /** Only a live data packet restarts the opening animation; the initial chunk sync does not. */
    private void apply(CompoundTag tag, boolean replay) {
        open = tag.m_128471_("Open");
        animStart = (replay && open && f_58857_ != null) ? f_58857_.m_46467_() : -1L;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Grows the 1×1×1 cell by 1.6 in x and z and 0.6 in y, so it spans from -1.6 to +2.6 on
        // the flat axes. This covers the extension on any facing and keeps the render from being
        // culled too early.
        return new AABB(f_58858_).m_82377_(1.6D, 0.6D, 1.6D);
    }
}
