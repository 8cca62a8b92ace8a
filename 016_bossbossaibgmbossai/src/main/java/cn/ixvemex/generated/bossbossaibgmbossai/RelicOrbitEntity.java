/*
 * Keeps a server entity pinned to a player who holds the relic, and mirrors a 64-bit slot mask to
 * clients in which each set bit is one orbiting light. The server calls configure once and then
 * sync on every mask change. sync broadcasts one entity event per restored or consumed slot, or a
 * single volley event. Clients turn these events into per-slot tick stamps and positional sounds,
 * which they read through appearanceAge, vanishAge and offset.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RelicOrbitEntity extends Entity {
    /**
     * Synced network id of the owner, -1 until configure runs; owner() resolves it on either side.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(RelicOrbitEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COUNT = SynchedEntityData.defineId(RelicOrbitEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> MASK = SynchedEntityData.defineId(RelicOrbitEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(RelicOrbitEntity.class, EntityDataSerializers.FLOAT);

    private UUID owner;
    private boolean initialized;
    private long visualMask;
    /**
     * Half of Long.MIN_VALUE stands for never: tickCount minus it stays positive without overflow,
     * so the first cue always passes the 3-tick throttle.
     */
    private long lastConsumeSound = Long.MIN_VALUE / 2;
    private long lastRestoreSound = Long.MIN_VALUE / 2;
    private final long[] appearedAt = new long[64];
    private final long[] vanishedAt = new long[64];

    public RelicOrbitEntity(EntityType<? extends RelicOrbitEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        noCulling = true;
        Arrays.fill(appearedAt, Long.MIN_VALUE / 2);
        Arrays.fill(vanishedAt, Long.MIN_VALUE / 2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(COUNT, 8);
        builder.define(MASK, 0L);
        builder.define(RADIUS, 1.10f);
    }

    public void configure(Player player) {
        owner = player.getUUID();
        // The UUID feeds the server tick lookup, while the synced id lets clients find the owner
        // too.
        entityData.set(OWNER, player.getId());
        setPos(player.position());
    }

    public Entity owner() {
        return level().getEntity(entityData.get(OWNER));
    }

    public int count() {
        return entityData.get(COUNT);
    }

    public long mask() {
        return entityData.get(MASK);
    }

    public double radius() {
        return entityData.get(RADIUS);
    }

    public void sync(long mask) {
        sync(mask, false);
    }

    public void sync(long mask, boolean volley) {
        long before = mask();
        entityData.set(COUNT, ContentConfig.current.relicLights);
        // Uses 65 percent of the configured radius, capped at 1.30, so 1.5 gives 0.975 and 2.5
        // gives 1.30.
        entityData.set(RADIUS, (float) Math.min(1.30, ContentConfig.current.relicRadius * 0.65));
        entityData.set(MASK, mask);
        // The first sync only records the mask, so the starting lights raise no events; only a
        // ServerLevel broadcasts.
        if (initialized && level() instanceof ServerLevel) {
            long restored = mask & ~before;
            long consumed = before & ~mask;
            for (int i = 0; i < count(); i++) {
                // Slot i is sent as byte 64+i for a restore and -128+i for a consume, so slot 5
                // gives 69 and -123; a volley replaces the per-slot consume events with one -64
                // event.
                if ((restored & (1L << i)) != 0) level().broadcastEntityEvent(this, (byte) (64 + i));
                if (!volley && (consumed & (1L << i)) != 0) level().broadcastEntityEvent(this, (byte) (-128 + i));
            }
            if (volley && consumed != 0) level().broadcastEntityEvent(this, (byte) -64);
        }
        initialized = true;
    }

    @Override
    public void handleEntityEvent(byte event) {
        // Reverses the encoding from sync: 64 and up is a restore, -65 and below a consume, -64
        // the volley; any other byte goes to the superclass.
        if (event >= 64) {
            int slot = event - 64;
            appearedAt[slot] = tickCount;
            // Plays at most one restore cue per 3 ticks, but every slot still gets its stamp.
            if (tickCount - lastRestoreSound >= 3) {
                playCue(slot, 1);
                lastRestoreSound = tickCount;
            }
        } else if (event <= -65) {
            int slot = event + 128;
            vanishedAt[slot] = tickCount;
            if (tickCount - lastConsumeSound >= 3) {
                playCue(slot, 0);
                lastConsumeSound = tickCount;
            }
        } else if (event == -64) {
            for (int i = 0; i < count(); i++) vanishedAt[i] = tickCount;
            playCue(0, 2);
            lastConsumeSound = tickCount;
        } else super.handleEntityEvent(event);
    }

    private void playCue(int slot, int kind) {
        Entity ownerEntity = owner();
        PresentationConfig cfg = PresentationConfig.current;
        if (ownerEntity == null || !cfg.relicSounds()) return;
        Vec3 pos = ownerEntity.position().add(offset(level().getGameTime(), slot, count(), radius(), ownerEntity.getYRot()));
        SoundEvent sound = (kind == 1 ? GeneratedMod.RELIC_RESTORE : kind == 2 ? GeneratedMod.RELIC_VOLLEY : GeneratedMod.RELIC_CONSUME).get();
        double volume = kind == 1 ? cfg.restoreVolume() : kind == 2 ? cfg.volleyVolume() : cfg.consumeVolume();
        // Volley pitch stays 1; the others rise 0.025 per slot in groups of eight, so slots 3 and
        // 11 both give 1.015.
        level().playLocalSound(pos.x, pos.y, pos.z, sound, SoundSource.PLAYERS, (float) volume, kind == 2 ? 1f : 0.94f + (slot % 8) * 0.025f, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Field initializers run after the superclass constructor, so the null check covers a
        // callback that arrives before appearedAt exists.
        if (MASK.equals(key) && level().isClientSide && appearedAt != null) {
            long next = mask();
            long restored = next & ~visualMask;
            for (int i = 0; i < 64; i++) {
                // Restores seen through the mask also start the appear animation, unless an entity
                // event already stamped that slot within the last 3 ticks.
                if ((restored & (1L << i)) != 0 && tickCount - appearedAt[i] > 3) appearedAt[i] = tickCount;
            }
            visualMask = next;
        }
    }

    public double appearanceAge(int slot, float partial) {
        return (double) tickCount + partial - appearedAt[slot];
    }

    public double vanishAge(int slot, float partial) {
        return (double) tickCount + partial - vanishedAt[slot];
    }

    public static Vec3 offset(double age, int slot, int count, double radius, double yawDegrees) {
        double angle = AccessoryMath.orbitAngle(age, slot, count);
        return new Vec3(Math.cos(angle) * radius, AccessoryMath.orbitHeight(age, slot, count, yawDegrees), Math.sin(angle) * radius);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel world)) return;
        Entity target = owner == null ? null : world.getEntity(owner);
        if (!(target instanceof Player player) || !player.isAlive() || !AccessoryEffects.hasRelic(player)) {
            discard();
            return;
        }
        setPos(player.position());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Loading discards the entity and saving writes nothing, so the orbit never survives a
        // reload.
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
