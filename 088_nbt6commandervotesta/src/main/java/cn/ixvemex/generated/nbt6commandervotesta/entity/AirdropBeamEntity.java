/*
 * Marks an airdrop landing point with a visible beam. The server-side constructor centres the beam
 * on the landing block, records the owner, and clamps the lifetime to at least one tick. It also
 * writes the configured colour into synced data, so clients read it through beamColor. On the
 * server, each update advances age and removes the beam once age reaches lifetime. Age, lifetime
 * and owner are saved to and restored from the tag.
 */
package cn.ixvemex.generated.nbt6commandervotesta.entity;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;
import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * 空投光柱实体：空投落点的可见信标，持续显示并在到期后自动移除。
 */
public class AirdropBeamEntity extends Entity {

    /**
     * Kept in synced entity data so clients see the colour the server set. The registration hook
     * gives it a default of white.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.m_135353_(AirdropBeamEntity.class, EntityDataSerializers.f_135028_);

    private UUID ownerId;
    private int age;
    /**
     * The default of 100 ticks applies only when the type-only constructor is used. Every other
     * path clamps the value to at least 1.
     */
    private int lifetime = 100;

    public AirdropBeamEntity(EntityType<? extends AirdropBeamEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public AirdropBeamEntity(ServerLevel level, BlockPos landPos, UUID ownerId, int lifetimeTicks) {
        this(GeneratedMod.AIRDROP_BEAM.get(), level);
        this.ownerId = ownerId;
        // With the clamp, a lifetime of zero or below still gives a beam that disappears after one
        // server update.
        this.lifetime = Math.max(1, lifetimeTicks);
        this.f_19804_.m_135381_(DATA_COLOR, CommanderConfig.INSTANCE.airdrop.beamColorRgb());
        // Adds 0.5 on X and Z to centre the beam on the block, while Y stays at the block's
        // bottom.
        m_6034_(landPos.m_123341_() + 0.5, landPos.m_123342_(), landPos.m_123343_() + 0.5);
    }

    public int beamColor() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // Pre-increment means that with lifetime 100, removal happens on the 100th server update,
        // when age goes from 99 to 100.
        if (++this.age >= this.lifetime) m_146870_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_COLOR, 0xFFFFFF);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        // A stored lifetime of zero or below is raised to 1, so the beam expires on its next
        // update.
        this.lifetime = Math.max(1, tag.m_128451_("Lifetime"));
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        tag.m_128405_("Lifetime", this.lifetime);
        if (this.ownerId != null) tag.m_128362_("Owner", this.ownerId);
    }
}
