package cn.ixvemex.generated.mod0694cbb6;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.network.NetworkHooks;

public final class SpiritBodyEntity extends PathfinderMob {
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(
            SpiritBodyEntity.class, EntityDataSerializers.f_135041_);
    private static final int MAX_LIFETIME = 320;

    public SpiritBodyEntity(EntityType<? extends SpiritBodyEntity> type, Level level) {
        super(type, level);
        // AI off, gravity off and invulnerability keep it fixed and alive; persistence stops it
        // despawning before its lifetime runs out.
        this.m_21557_(true);
        this.m_20242_(true);
        this.m_20331_(true);
        this.m_21530_();
        this.f_19794_ = false;
    }

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GeneratedMod.SPIRIT_BODY_ENTITY.get(), PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22265_());
    }

    public void setOwner(UUID owner) {
        this.f_19804_.m_135381_(OWNER, Optional.of(owner));
    }

    public Optional<UUID> getOwner() {
        return this.f_19804_.m_135370_(OWNER);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The owner slot must be registered here before setOwner or getOwner can be used; it
        // starts empty.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is zeroed every tick so nothing can drift the body.
        this.m_20334_(0.0, 0.0, 0.0);
        // Only the server discards it; 320 ticks is 16 seconds at 20 ticks per second.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= MAX_LIFETIME) this.m_146870_();
    }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) {}
    @Override protected void m_6138_() {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner is written only when present, and read back only when the tag holds a UUID
        // under that key.
        this.getOwner().ifPresent(owner -> tag.m_128362_("Owner", owner));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.setOwner(tag.m_128342_("Owner"));
    }
}
