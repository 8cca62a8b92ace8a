/*
 * A stationary, player-shaped mirror entity that stores its owner's UUID and removes itself after
 * a set duration. The owner is held in synced entity data, so clients can read it for rendering,
 * and it is also written to and read from save NBT. The entity has no AI, no gravity and no
 * velocity, ignores pushing, and takes hits without losing health, so only the duration check in
 * its tick ever removes it.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.network.NetworkHooks;

public final class HatredMirrorEntity extends PathfinderMob {
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(HatredMirrorEntity.class, EntityDataSerializers.f_135041_);

    public HatredMirrorEntity(EntityType<? extends HatredMirrorEntity> type, Level level) {
        super((EntityType) type, level);
        // Disables AI, keeps it vulnerable, disables gravity and makes it persistent, so it is not
        // despawned before its duration ends.
        m_21557_(true);
        m_20331_(false);
        m_20242_(true);
        m_21530_();
        f_19794_ = false;
    }

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Zero movement speed adds to the zeroed velocity in tick to keep the mirror in place.
        event.put((EntityType) GeneratedMod.HATRED_MIRROR_ENTITY.get(), PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22265_());
    }

    public void setOwner(UUID owner) {
        // Writing through synced data sends the owner to clients, where the renderer uses it to
        // pick a skin.
        f_19804_.m_135381_(OWNER, Optional.of(owner));
    }

    public Optional<UUID> getOwner() {
        return f_19804_.m_135370_(OWNER);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The default is empty, so getOwner returns an empty Optional until setOwner runs.
        f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clears velocity every tick, so knockback or other forces never move it.
        m_20334_(0.0, 0.0, 0.0);
        // Only the server discards the mirror; the removal then reaches clients. The tick count is
        // compared with the mirror duration, so the lifetime restarts after a reload.
        if (!m_9236_().f_46443_ && f_19797_ >= AbilityTuning.MIRROR_DURATION.ticks()) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_) {
            // Sends an entity event for the hit but never calls super, so health never changes;
            // returning true still reports the hit as landed.
            m_9236_().m_7605_(this, (byte)2);
        }
        return true;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_142066_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet, the one Forge provides for spawning modded entities on
        // clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only writes the key when an owner is set; loading checks for the key before reading it.
        getOwner().ifPresent(owner -> tag.m_128362_("Owner", owner));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            setOwner(tag.m_128342_("Owner"));
        }
    }
}
