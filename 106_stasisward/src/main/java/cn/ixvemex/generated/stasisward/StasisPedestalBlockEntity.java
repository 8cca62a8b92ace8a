/*
 * Holds a pedestal base's fuel count and active flag, saves them under Fuel and Active, and sends
 * the same two values through the update tag and data packet. Loading on a level without f_46443_
 * set hands the entity to FieldService.assignPedestalFromData, so saved field data can be attached
 * to it.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class StasisPedestalBlockEntity extends BlockEntity {
    private static final String TAG_FUEL = "Fuel";
    private static final String TAG_ACTIVE = "Active";

    /**
     * Set from FieldService and the block; clamped to 0..7 whenever read from a tag.
     */
    public volatile int fuel;
    public volatile boolean active;

    /** Runtime-only drop policy captured before removal. */
    public boolean dropFuelOnRemove = true;

    public StasisPedestalBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratedMod.STASIS_PEDESTAL_BE.get(), pos, state);
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = m_58899_();
        // Widens the render box to a 3-by-3 area three blocks tall starting at the base, which
        // covers the capital above.
        return new AABB(pos.m_123341_() - 1.0D, pos.m_123342_(), pos.m_123343_() - 1.0D,
                pos.m_123341_() + 2.0D, pos.m_123342_() + 3.0D, pos.m_123343_() + 2.0D);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Skips the lookup when no level is attached yet or when f_46443_ is set.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            FieldService.assignPedestalFromData(this);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(TAG_FUEL, fuel);
        tag.m_128379_(TAG_ACTIVE, active);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A stored 12 loads as 7, and -3 loads as 0.
        fuel = Math.max(0, Math.min(7, tag.m_128451_(TAG_FUEL)));
        active = tag.m_128471_(TAG_ACTIVE);
    }

    @Override
    public CompoundTag m_5995_() {
        // Builds a fresh tag that holds only the two fields, without anything super writes.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(TAG_FUEL, fuel);
        tag.m_128379_(TAG_ACTIVE, active);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Uses the same clamping as m_142466_ but doesn't call super.
        fuel = Math.max(0, Math.min(7, tag.m_128451_(TAG_FUEL)));
        active = tag.m_128471_(TAG_ACTIVE);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // A packet without a tag leaves the current values unchanged.
        if (packet.m_131708_() != null) handleUpdateTag(packet.m_131708_());
    }
}
