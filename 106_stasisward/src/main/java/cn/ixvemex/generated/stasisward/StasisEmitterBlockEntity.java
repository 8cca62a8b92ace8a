/*
 * Holds one emitter's copy of its field membership: field id, flags, target point, box bounds,
 * pedestal, animation kind and start, and a death-effect array. FieldService fills it through
 * applyFieldData and clearFieldData, and through assignFromData when the entity loads on the
 * server. writeFieldData and readFieldData serve saving, the update tag and the data packet alike,
 * so clients receive exactly the saved fields. The server tick only plays a periodic sound for an
 * active master. The render bounds stretch to cover the field box.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class StasisEmitterBlockEntity extends BlockEntity {
    /**
     * These keys are shared by disk saves and client sync. The death-effect list uses the literal
     * "SDfx" rather than a constant.
     */
    public static final String TAG_FIELD_ID = "SFieldId";
    public static final String TAG_IN_FIELD = "SInField";
    public static final String TAG_MASTER = "SMaster";
    public static final String TAG_ACTIVE = "SActive";
    public static final String TAG_TX = "STx", TAG_TY = "STy", TAG_TZ = "STz", TAG_BOX = "SBox";
    public static final String TAG_STYLE = "SStyle";
    public static final String TAG_AK = "SAk", TAG_AT = "SAt";
    public static final String TAG_BX0 = "SBx0", TAG_BY0 = "SBy0", TAG_BZ0 = "SBz0", TAG_BX1 = "SBx1", TAG_BY1 = "SBy1", TAG_BZ1 = "SBz1";
    public static final String TAG_PED_X = "SPedX", TAG_PED_Y = "SPedY", TAG_PED_Z = "SPedZ", TAG_HAS_PED = "SHasPed";

    /**
     * -1 means no field; clearFieldData restores it. The volatile fields make each single read
     * current, but a group written by applyFieldData is not updated atomically.
     */
    public volatile int fieldId = -1;
    public volatile boolean inField = false, master = false, active = false;
    public volatile int style = 1;
    public volatile double targetX, targetY, targetZ;
    public volatile double boxMinX, boxMinY, boxMinZ, boxMaxX, boxMaxY, boxMaxZ;
    /** 基座坐标 */
    public volatile double pedestalX, pedestalY, pedestalZ;
    public volatile boolean hasPedestal = false;

    /** 动画类型与起始时间 */
    public volatile int animKind = 0;
    /**
     * clearFieldData resets this to Long.MIN_VALUE, matching the initial value.
     */
    public volatile long animStart = Long.MIN_VALUE;
    /** 解构特效数据 */
    public volatile double[] deathFx = new double[0];

    /**
     * Neither flag is saved or volatile. readFieldData clears both whenever the animation kind or
     * start changes.
     */
    public boolean formBurstDone = false;
    public boolean activateBurstDone = false;

    public StasisEmitterBlockEntity(BlockPos pos, BlockState state) { super(GeneratedMod.STASIS_EMITTER_BE.get(), pos, state); }

    @Override public AABB getRenderBoundingBox() {
        BlockPos p = m_58899_();
        if (inField) {
            double pad = 8; // 留出渲染余量
            // Covers the union of the block and the field box, padded by 8. The top is at least 24
            // above the block and 16 above the higher of boxMaxY and targetY. For example, a block
            // at y=64 with boxMaxY 70 and targetY 80 gives max(88, 96) + 8 = 104.
            return new AABB(Math.min(p.m_123341_(), boxMinX) - pad, Math.min(p.m_123342_(), boxMinY) - pad, Math.min(p.m_123343_(), boxMinZ) - pad,
                    Math.max(p.m_123341_() + 1, boxMaxX) + pad, Math.max(p.m_123342_() + 24, Math.max(boxMaxY, targetY) + 16) + pad, Math.max(p.m_123343_() + 1, boxMaxZ) + pad);
        }
        // Outside a field, the bounds cover x and z from -2 to +3 around the block, and 0 to 4
        // above it.
        return new AABB(p.m_123341_() - 2, p.m_123342_(), p.m_123343_() - 2, p.m_123341_() + 3, p.m_123342_() + 4, p.m_123343_() + 3);
    }

    public void applyFieldData(int id, boolean active, boolean master, double tx, double ty, double tz, double bx0, double by0, double bz0, double bx1, double by1, double bz1, int style, int ak, long at, double[] deathFx, double pedX, double pedY, double pedZ, boolean hasPed) {
        // inField is always set to true here. The deathFx array reference is stored as given.
        this.fieldId = id; this.inField = true; this.active = active; this.master = master; this.style = style;
        this.targetX = tx; this.targetY = ty; this.targetZ = tz;
        this.boxMinX = bx0; this.boxMinY = by0; this.boxMinZ = bz0; this.boxMaxX = bx1; this.boxMaxY = by1; this.boxMaxZ = bz1;
        this.animKind = ak; this.animStart = at; this.deathFx = deathFx != null ? deathFx : new double[0];
        this.pedestalX = pedX; this.pedestalY = pedY; this.pedestalZ = pedZ; this.hasPedestal = hasPed;
    }

    /**
     * Target, box, style and pedestal coordinates are kept. With inField false, the render bounds
     * fall back to the small area.
     */
    public void clearFieldData() { this.fieldId = -1; this.inField = false; this.active = false; this.hasPedestal = false; this.master = false; this.animKind = 0; this.animStart = Long.MIN_VALUE; this.deathFx = new double[0]; }

    @Override
    public void onLoad() {
        super.onLoad();
        // Field assignment only happens on the server side.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_ && this.f_58857_ instanceof ServerLevel sl) {
            // 区块加载：按持久化数据认领所属域
            FieldService.assignFromData(this);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StasisEmitterBlockEntity be) {
        // 主发射器激活时每 55 tick 在域中心播放一次音效
        if (be.master && be.active && level.m_46467_() % 55 == 0 && level instanceof ServerLevel sl) {
            // The sound plays at the midpoint of the box; for example, x from 0 to 10 gives cx =
            // 5.
            double cx = (be.boxMinX + be.boxMaxX) / 2, cy = (be.boxMinY + be.boxMaxY) / 2, cz = (be.boxMinZ + be.boxMaxZ) / 2;
            sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11737_, SoundSource.BLOCKS, 0.6f, 0.82f);
        }
    }

    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); writeFieldData(tag); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); readFieldData(tag); }
    private void writeFieldData(CompoundTag tag) {
        tag.m_128405_(TAG_FIELD_ID, fieldId); tag.m_128379_(TAG_IN_FIELD, inField); tag.m_128379_(TAG_MASTER, master); tag.m_128379_(TAG_ACTIVE, active); tag.m_128405_(TAG_STYLE, style);
        tag.m_128347_(TAG_TX, targetX); tag.m_128347_(TAG_TY, targetY); tag.m_128347_(TAG_TZ, targetZ);
        tag.m_128379_(TAG_HAS_PED, hasPedestal); tag.m_128347_(TAG_PED_X, pedestalX); tag.m_128347_(TAG_PED_Y, pedestalY); tag.m_128347_(TAG_PED_Z, pedestalZ);
        tag.m_128347_(TAG_BX0, boxMinX); tag.m_128347_(TAG_BY0, boxMinY); tag.m_128347_(TAG_BZ0, boxMinZ);
        tag.m_128347_(TAG_BX1, boxMaxX); tag.m_128347_(TAG_BY1, boxMaxY); tag.m_128347_(TAG_BZ1, boxMaxZ);
        tag.m_128405_(TAG_AK, animKind); tag.m_128356_(TAG_AT, animStart);
        ListTag fx = new ListTag();
        for (double v : deathFx) fx.add(DoubleTag.m_128500_(v));
        tag.m_128365_("SDfx", fx);
    }
    private void readFieldData(CompoundTag tag) {
        fieldId = tag.m_128451_(TAG_FIELD_ID); inField = tag.m_128471_(TAG_IN_FIELD); master = tag.m_128471_(TAG_MASTER); active = tag.m_128471_(TAG_ACTIVE); style = tag.m_128451_(TAG_STYLE);
        targetX = tag.m_128459_(TAG_TX); targetY = tag.m_128459_(TAG_TY); targetZ = tag.m_128459_(TAG_TZ);
        hasPedestal = tag.m_128471_(TAG_HAS_PED); pedestalX = tag.m_128459_(TAG_PED_X); pedestalY = tag.m_128459_(TAG_PED_Y); pedestalZ = tag.m_128459_(TAG_PED_Z);
        // Box values are read only if SBx0 exists, so a tag without a box keeps the current
        // bounds.
        if (tag.m_128441_(TAG_BX0)) { boxMinX = tag.m_128459_(TAG_BX0); boxMinY = tag.m_128459_(TAG_BY0); boxMinZ = tag.m_128459_(TAG_BZ0); boxMaxX = tag.m_128459_(TAG_BX1); boxMaxY = tag.m_128459_(TAG_BY1); boxMaxZ = tag.m_128459_(TAG_BZ1); }
        int nak = tag.m_128451_(TAG_AK); long nat = tag.m_128454_(TAG_AT);
        // Element type 6 is the NBT double type, matching the DoubleTag entries writeFieldData
        // adds.
        ListTag fx = tag.m_128437_("SDfx", 6); deathFx = new double[fx.size()];
        for (int i = 0; i < fx.size(); i++) deathFx[i] = fx.m_128772_(i);
        // The comparison uses the old values, so it must come before they are overwritten. A new
        // animation then clears both burst flags.
        if (nak != animKind || nat != animStart) { formBurstDone = false; activateBurstDone = false; }
        animKind = nak; animStart = nat;
    }
    /**
     * The update tag carries only the field data, with no base block entity data.
     */
    @Override public CompoundTag m_5995_() { CompoundTag tag = new CompoundTag(); writeFieldData(tag); return tag; }
    @Override public void handleUpdateTag(CompoundTag tag) { readFieldData(tag); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * A packet without a tag leaves the current values untouched.
     */
    @Override public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) { if (pkt.m_131708_() != null) readFieldData(pkt.m_131708_()); }
}
