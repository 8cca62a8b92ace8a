/*
 * Turns a non-player mob against other mobs: corrupt attaches a controller entity that follows the
 * mob, doubles two of its attributes, and every few ticks points it at the nearest other living
 * entity that is not a player, drone, carrier or already corrupted. corrupt refuses once
 * MAX_CORRUPTED controllers exist. The controller discards itself when its host is gone and kills
 * the host after LIFETIME_TICKS.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CorruptionControllerEntity extends Entity {
    /**
     * 2400 ticks is two minutes at the standard 20 ticks per second.
     */
    public static final int LIFETIME_TICKS = 2400;
    public static final int MAX_CORRUPTED = 2;
    private static final double TARGET_RANGE = 24.0D;
    private static final double STAT_MULT = 1.0D;
    /**
     * Fixed modifier UUIDs let applyModifier find and replace its own modifier on a mob.
     */
    private static final UUID SPEED_MOD = UUID.fromString("7a1b9c2d-3e4f-5a6b-7c8d-9e0f1a2b3c4d");
    private static final UUID ATTACK_MOD = UUID.fromString("8b2c0d3e-4f5a-6b7c-8d9e-0f1a2b3c4d5e");

    /**
     * Runtime entity id of the host, -1 when unknown; targetUuid is the persistent handle used to
     * find it again after loading.
     */
    private int targetId = -1;
    @Nullable
    private UUID targetUuid;
    private int life;

    // Host entity id and size, synced to clients.
    private static final EntityDataAccessor<Float> DATA_HOST_W = SynchedEntityData.m_135353_(
            CorruptionControllerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HOST_H = SynchedEntityData.m_135353_(
            CorruptionControllerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_HOST_ID = SynchedEntityData.m_135353_(
            CorruptionControllerEntity.class, EntityDataSerializers.f_135028_);

    public CorruptionControllerEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Physics and gravity are switched off; the controller moves only by being placed on its
        // host every tick.
        this.f_19794_ = true;
        m_20242_(true);
    }

    public static void corrupt(ServerLevel level, LivingEntity target, @Nullable LivingEntity owner) {
        // Only Mob instances that are not players qualify; the cap and the duplicate check both
        // run before anything is spawned.
        if (!(target instanceof Mob mob) || target instanceof Player) {
            return;
        }
        if (activeCorruptedCount(level) >= MAX_CORRUPTED) {
            return;
        }
        // A controller already attached to this target sits within 2 blocks of its box, because
        // controllers are moved onto their host each tick.
        for (CorruptionControllerEntity existing : level.m_45976_(CorruptionControllerEntity.class,
                target.m_20191_().m_82400_(2.0D))) {
            if (existing.targetId == target.m_19879_()) {
                return;
            }
        }
        CorruptionControllerEntity ctrl = new CorruptionControllerEntity(
                ModContent.CORRUPTION_CONTROLLER.get(), level);
        ctrl.targetId = target.m_19879_();
        ctrl.targetUuid = target.m_20148_();
        ctrl.f_19804_.m_135381_(DATA_HOST_ID, target.m_19879_());
        ctrl.f_19804_.m_135381_(DATA_HOST_W, target.m_20205_());
        ctrl.f_19804_.m_135381_(DATA_HOST_H, target.m_20206_());
        ctrl.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(ctrl);
        // Only player owners are recorded, under swarm_corruption_owner in the mob's persistent
        // data.
        if (owner instanceof Player p) {
            mob.getPersistentData().m_128362_("swarm_corruption_owner", p.m_20148_());
        }
        ctrl.applyBuffs(level, mob);
    }

    @Override
    protected void m_8097_() {
        // Defaults until corrupt fills in the real host: id -1 for none and a 0.6 by 1.8 box.
        this.f_19804_.m_135372_(DATA_HOST_ID, -1);
        this.f_19804_.m_135372_(DATA_HOST_W, 0.6F);
        this.f_19804_.m_135372_(DATA_HOST_H, 1.8F);
    }

    public float hostWidth() {
        return this.f_19804_.m_135370_(DATA_HOST_W);
    }

    public float hostHeight() {
        return this.f_19804_.m_135370_(DATA_HOST_H);
    }

    public int hostId() {
        return this.f_19804_.m_135370_(DATA_HOST_ID);
    }

    public static int activeCorruptedCount(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        // The box spans 30,000,000 blocks each way around spawn and 512 vertically, so the count
        // is in effect level-wide.
        net.minecraft.world.phys.AABB huge = new net.minecraft.world.phys.AABB(
                spawn.m_123341_() - 3.0E7D, spawn.m_123342_() - 512.0D, spawn.m_123343_() - 3.0E7D,
                spawn.m_123341_() + 3.0E7D, spawn.m_123342_() + 512.0D, spawn.m_123343_() + 3.0E7D);
        return level.m_6443_(CorruptionControllerEntity.class, huge, e -> true).size();
    }

    public static boolean isCorrupted(ServerLevel level, LivingEntity e) {
        return !level.m_6443_(CorruptionControllerEntity.class, e.m_20191_().m_82400_(2.0D),
                c -> c.targetId == e.m_19879_()).isEmpty();
    }

    @Nullable
    private Mob host() {
        // After a reload targetId is -1, so the host is looked up by UUID and the found id is
        // written back, both locally and to the synced id.
        if (this.targetId < 0 && this.targetUuid != null
                && this.m_9236_() instanceof ServerLevel level) {
            Entity found = level.m_8791_(this.targetUuid);
            if (found != null) {
                this.targetId = found.m_19879_();
                this.f_19804_.m_135381_(DATA_HOST_ID, this.targetId);
            }
        }
        if (this.targetId < 0) {
            return null;
        }
        Entity e = this.m_9236_().m_6815_(this.targetId);
        // Returns null when the id no longer names a living Mob, which makes the tick discard the
        // controller.
        return (e instanceof Mob mob && mob.m_6084_()) ? mob : null;
    }

    private void applyBuffs(ServerLevel level, Mob mob) {
        applyModifier(mob, Attributes.f_22279_, SPEED_MOD, 1.0D * STAT_MULT);
        applyModifier(mob, Attributes.f_22283_, ATTACK_MOD, 1.0D * STAT_MULT);
    }

    private void applyModifier(Mob mob, Attribute attr, UUID id, double amount) {
        AttributeInstance instance = mob.m_21051_(attr);
        if (instance == null) {
            return;
        }
        // Removing first makes reapplying replace the modifier instead of adding a second one with
        // the same UUID; MULTIPLY_TOTAL with 1.0 doubles the attribute's final value.
        instance.m_22120_(id);
        instance.m_22125_(new AttributeModifier(id, "corruption", amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All behaviour runs on the server; the client copy only holds the synced host data.
        if (this.m_9236_().m_5776_()) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Mob host = host();
        if (host == null) {
            this.m_146870_();
            return;
        }
        // Following the host keeps isCorrupted and the duplicate check in corrupt working, since
        // both search near the host.
        this.m_6034_(host.m_20185_(), host.m_20186_(), host.m_20189_());
        this.life++;

        // Every fifth tick the host drops any player target and is retargeted.
        if (this.life % 5 == 0) {
            if (host.m_5448_() instanceof Player) {
                host.m_6710_(null);
            }
            retarget(level, host);
        }
        if (this.life % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123811_, host.m_20185_(),
                    host.m_20186_() + host.m_20206_() * 0.7D, host.m_20189_(),
                    4, 0.3D, 0.3D, 0.3D, 0.05D);
        }
        // life is saved and restored, so the lifetime continues across reloads.
        if (this.life >= LIFETIME_TICKS) {
            kill(level, host);
        }
    }

    private void retarget(ServerLevel level, Mob host) {
        net.minecraft.world.phys.AABB area = host.m_20191_().m_82400_(TARGET_RANGE);
        // Candidates are living entities within 24 blocks of the host box, excluding the host
        // itself, players, drones, carriers and other corrupted mobs.
        java.util.List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, area,
                e -> e != host && e.m_6084_() && !(e instanceof Player)
                        && !(e instanceof SwarmDroneEntity) && !(e instanceof DroneCarrierEntity)
                        && !isCorrupted(level, e));
        // With no candidates the host keeps its current target unless that target is dead, in
        // which case the target is cleared.
        if (candidates.isEmpty()) {
            if (host.m_5448_() != null && !host.m_5448_().m_6084_()) {
                host.m_6710_(null);
            }
            return;
        }
        candidates.sort(java.util.Comparator.comparingDouble(e -> e.m_20280_(host)));
        LivingEntity victim = candidates.get(0);
        host.m_6710_(victim);
    }

    private void kill(ServerLevel level, Mob host) {
        level.m_8767_(ParticleTypes.f_123762_, host.m_20185_(),
                host.m_20186_() + host.m_20206_() * 0.5D, host.m_20189_(),
                16, 0.3D, 0.4D, 0.3D, 0.03D);
        // The host takes Float.MAX_VALUE damage from one of the level's damage sources, then the
        // controller removes itself.
        host.m_6469_(level.m_269111_().m_269425_(), Float.MAX_VALUE);
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Entity ids are not kept across reloads, so the host is found again by its UUID; without
        // one the controller discards itself.
        this.targetId = -1;
        this.targetUuid = tag.m_128403_("TargetUUID") ? tag.m_128342_("TargetUUID") : null;
        this.life = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The Target id is written, but load ignores it and relies on TargetUUID.
        tag.m_128405_("Target", this.targetId);
        if (this.targetUuid != null) {
            tag.m_128362_("TargetUUID", this.targetUuid);
        }
        tag.m_128405_("Life", this.life);
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Accepts distances below 4096, which is 64 squared.
        return distance < 4096.0D;
    }
}
