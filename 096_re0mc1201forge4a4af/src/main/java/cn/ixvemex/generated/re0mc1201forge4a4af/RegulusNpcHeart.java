package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Conyas's heart: it lives in a nearby host marked with
 * {@link RegulusEffects#LITTLE_KING}. When the host drops to a quarter of its
 * health the heart moves on to another host; if no host can be found for a
 * while, or the host dies with nobody to take over, the heart stops.
 */
public final class RegulusNpcHeart {

    /** Search radius around Conyas for heart hosts. */
    public static final double RADIUS = 50.0;

    /** How long the heart may stay without a host before it actually stops. */
    private static final int COUNTDOWN_TICKS = 100;

    /**
     * All heart state lives in persistent NBT under these keys, so it survives saves; renaming one
     * orphans data already stored in worlds.
     */
    private static final String HOLDER_KEY = "regulus_npc_heart_holder";
    private static final String HOLDER_DIM_KEY = "regulus_npc_heart_holder_dim";
    private static final String OWNER_KEY = "regulus_npc_heart_owner";
    private static final String UNTIL_KEY = "regulus_npc_heart_until";
    private static final String TRANSFER_CD_KEY = "regulus_npc_heart_transfer_cd";
    private static final String SPAWNED_KEY = "regulus_npc_spawned";
    /**
     * The pending-death keys are written on a host by onDeath and consumed one tick later by
     * handlePendingDeath on Conyas.
     */
    private static final String PENDING_HOLDER_KEY = "regulus_npc_pending_death_id";
    private static final String PENDING_AT_KEY = "regulus_npc_pending_death_at";
    private static final String PENDING_KILLER_KEY = "regulus_npc_pending_killer";

    private RegulusNpcHeart() {
    }

    public static void spawnShow(RegulusConyasEntity conyas) {
        // Spawning entities needs a ServerLevel; on the client this returns before setting
        // SPAWNED_KEY, so the show is retried from tick.
        if (!(conyas.m_9236_() instanceof ServerLevel level)) return;
        // Set first so tick never runs the show twice for the same Conyas.
        conyas.getPersistentData().m_128379_(SPAWNED_KEY, true);
        RegulusTags.mark(conyas);
        // Flags read by other systems of the mod.
        conyas.getPersistentData().m_128379_("CurseUser", true);
        conyas.getPersistentData().m_128379_("jjkChara", true);

        // 20 persistent wives on a loose ring around him, each named with a
        // unique number from 1 to 999.
        HashSet<Integer> numbers = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            RegulusWifeEntity wife = RegulusNpcRegistry.WIFE.get().m_20615_(level);
            if (wife == null) continue;
            // Twenty evenly spaced angles, 18 degrees apart, with a random radius of 3 to 9
            // blocks; e.g. i=5 gives 90 degrees, straight along +Z.
            double angle = (i * Math.PI * 2) / 20.0;
            double ring = 3.0 + conyas.m_217043_().m_188500_() * 6.0;
            BlockPos spot = conyas.m_20183_().m_7918_(
                    (int) Math.round(Math.cos(angle) * ring), 0, (int) Math.round(Math.sin(angle) * ring));
            // Snaps each wife to the surface so she does not spawn inside or under terrain.
            spot = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spot);
            wife.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    conyas.m_217043_().m_188501_() * 360.0F, 0.0F);
            // nextInt(999) yields 0..998, so numbers run 1..999; the retry loop always ends
            // because only 20 of 999 values are taken.
            int number = 1 + conyas.m_217043_().m_188503_(999);
            while (!numbers.add(number)) number = 1 + conyas.m_217043_().m_188503_(999);
            wife.m_6593_(Component.m_237113_("妻子「" + number + "」号"));
            // Marks the wife persistent so she is not despawned.
            wife.m_21530_();
            level.m_7967_(wife);
            level.m_8767_(ParticleTypes.f_123759_, spot.m_123341_() + 0.5,
                    spot.m_123342_() + 0.6, spot.m_123343_() + 0.5, 10, 0.3, 0.5, 0.3, 0.02);
        }

        // Power lock plus the two heart effects.
        ensurePower(conyas, 30);
        conyas.m_7292_(RegulusLionsHeart.state());
        conyas.m_7292_(stopState());

        // Hand the heart to the best nearby host.
        placeIntoBest(conyas);

        level.m_8767_(ParticleTypes.f_123746_, conyas.m_20185_(), conyas.m_20186_() + 1.2,
                conyas.m_20189_(), 40, 0.6, 0.9, 0.6, 0.05);
        level.m_8767_(ParticleTypes.f_123767_, conyas.m_20185_(), conyas.m_20186_() + 1.0,
                conyas.m_20189_(), 30, 0.5, 0.8, 0.5, 0.12);
        level.m_6263_(null, conyas.m_20185_(), conyas.m_20186_(), conyas.m_20189_(),
                SoundEvents.f_12563_, SoundSource.HOSTILE, 0.8F, 0.9F);
    }

    public static void tick(RegulusConyasEntity conyas) {
        CompoundTag data = conyas.getPersistentData();
        RegulusTags.mark(conyas);
        // A host death recorded by onDeath is resolved one tick later.
        handlePendingDeath(conyas);
        // The pending death is handled before this check, so a recorded host death still resolves
        // even on the tick Conyas is removed or dead.
        if (conyas.m_213877_() || conyas.m_21223_() <= 0.0F) return;
        if (!data.m_128471_(SPAWNED_KEY)) {
            spawnShow(conyas);
            return;
        }
        long now = conyas.m_9236_().m_46467_();

        // Power and permanent effects are only checked once a second to keep per-tick cost low.
        if (conyas.f_19797_ % 20 == 0) {
            ensurePower(conyas, 30);
            // Reapply the permanent effects if something removed them.
            if (!conyas.m_21023_(RegulusEffects.LIONS_HEART.get())) {
                conyas.m_7292_(RegulusLionsHeart.state());
            }
            if (!conyas.m_21023_(RegulusEffects.STOP.get())) {
                conyas.m_7292_(stopState());
            }
        }

        LivingEntity holder = holder(conyas);
        // Without a host, Conyas carries the mark himself until one is found.
        if (holder == null) {
            if (!conyas.m_21023_(RegulusEffects.LITTLE_KING.get())) {
                conyas.m_7292_(mark());
            }
            long until = data.m_128454_(UNTIL_KEY);
            // A zero or missing UNTIL_KEY starts a new 100-tick countdown; any tick with a host
            // clears it, so the countdown restarts from scratch each time the heart is homeless.
            if (until <= 0L) {
                data.m_128356_(UNTIL_KEY, now + COUNTDOWN_TICKS);
            } else if (now >= until) {
                // No host for too long -> the heart stops.
                data.m_128473_(UNTIL_KEY);
                if (conyas.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123812_, conyas.m_20185_(),
                            conyas.m_20186_() + 1.0, conyas.m_20189_(), 2, 0.3, 0.5, 0.3, 0.0);
                    level.m_6263_(null, conyas.m_20185_(), conyas.m_20186_(), conyas.m_20189_(),
                            SoundEvents.f_12556_, SoundSource.HOSTILE, 1.0F, 0.8F);
                }
                RegulusDeath.heartStopped(conyas);
                return;
            }
            // Keep looking for a new host once a second.
            if (conyas.f_19797_ % 20 == 0) placeIntoBest(conyas);
            return;
        }
        // Having a host cancels any running countdown.
        data.m_128473_(UNTIL_KEY);
        if (!holder.m_21023_(RegulusEffects.LITTLE_KING.get())) {
            holder.m_7292_(mark());
        }
        if (conyas.f_19797_ % 20 == 0 && holder.m_9236_() instanceof ServerLevel l) {
            l.m_8767_(ParticleTypes.f_123750_, holder.m_20185_(),
                    holder.m_20186_() + holder.m_20206_() + 0.4, holder.m_20189_(), 2, 0.2, 0.15, 0.2, 0.01);
        }
        // The heart moves on once the host is at a quarter of its max health or less.
        if (holder.m_21223_() <= holder.m_21233_() * 0.25F) transfer(conyas, holder);
    }

    public static void onDeath(LivingEntity dead, Entity killer) {
        if (dead instanceof RegulusConyasEntity conyas) {
            release(conyas);
            return;
        }
        CompoundTag data = dead.getPersistentData();
        String ownerRaw = data.m_128461_(OWNER_KEY);
        // Entities without an owner tag were never hosts, so their deaths are ignored.
        if (ownerRaw.isEmpty()) return;
        data.m_128473_(OWNER_KEY);
        // The host died: remember it and the killer on Conyas and resolve it
        // on his next tick.
        Entity ownerRef = findEntity(dead, ownerRaw);
        // If Conyas cannot be found or is already dead, the host death is dropped without any
        // pending record.
        if (!(ownerRef instanceof RegulusConyasEntity conyas) || !conyas.m_6084_()) return;
        CompoundTag pending = conyas.getPersistentData();
        // A former host whose link was cleared no longer carries the heart.
        if (!dead.m_20149_().equals(pending.m_128461_(HOLDER_KEY))) return;
        pending.m_128359_(PENDING_HOLDER_KEY, dead.m_20149_().toString());
        // Due one tick later, so the host has a chance to be found alive again, e.g. after a
        // respawn keeping its UUID.
        pending.m_128356_(PENDING_AT_KEY, dead.m_9236_().m_46467_() + 1L);
        // An empty killer id means no one is credited; parse returns null for it.
        pending.m_128359_(PENDING_KILLER_KEY, killer == null ? "" : killer.m_20149_());
    }

    /**
     * Resolves a recorded host death: if the host is alive again (same UUID) the
     * heart stays with it, otherwise the heart stops and the killer is credited.
     */
    private static void handlePendingDeath(RegulusConyasEntity conyas) {
        CompoundTag data = conyas.getPersistentData();
        long at = data.m_128454_(PENDING_AT_KEY);
        // A zero timestamp means nothing is pending.
        if (at <= 0L || conyas.m_9236_().m_46467_() < at) return;
        String holderUuid = data.m_128461_(PENDING_HOLDER_KEY);
        String killerUuid = data.m_128461_(PENDING_KILLER_KEY);
        // Pending keys are cleared before resolving, so each death is handled only once.
        data.m_128473_(PENDING_HOLDER_KEY);
        data.m_128473_(PENDING_AT_KEY);
        data.m_128473_(PENDING_KILLER_KEY);
        Entity holderRef = findEntity(conyas, holderUuid);
        LivingEntity holderEntity = holderRef instanceof LivingEntity h ? h : null;
        if (holderEntity != null && !holderEntity.m_213877_() && holderEntity.m_21223_() > 0.0F) {
            data.m_128359_(HOLDER_KEY, holderEntity.m_20149_());
            data.m_128359_(HOLDER_DIM_KEY, holderEntity.m_9236_().m_46472_().m_135782_().toString());
            data.m_128473_(UNTIL_KEY);
            holderEntity.getPersistentData().m_128359_(OWNER_KEY, conyas.m_20149_());
            holderEntity.m_7292_(mark());
            return;
        }
        // The host is gone for good: the heart stops.
        data.m_128473_(HOLDER_KEY);
        data.m_128473_(HOLDER_DIM_KEY);
        if (conyas.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123812_, conyas.m_20185_(), conyas.m_20186_() + 1.0,
                    conyas.m_20189_(), 2, 0.4, 0.6, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123746_, conyas.m_20185_(), conyas.m_20186_() + 1.0,
                    conyas.m_20189_(), 40, 0.5, 0.9, 0.5, 0.06);
            level.m_6263_(null, conyas.m_20185_(), conyas.m_20186_(), conyas.m_20189_(),
                    SoundEvents.f_12556_, SoundSource.HOSTILE, 1.0F, 0.7F);
        }
        Entity killerRef = findEntity(conyas, killerUuid);
        ServerPlayer master = killerRef instanceof ServerPlayer p ? p : null;
        // Fame is read before heartStopped so creditKill can compare against the value prior to
        // the kill.
        double fameBefore = master == null ? 0.0 : RegulusFame.fameOf(master);
        RegulusDeath.heartStopped(conyas);
        if (master != null) RegulusFame.creditKill(master, conyas, fameBefore);
    }

    /**
     * Puts the heart into the best nearby host; returns false if there is none.
     */
    public static boolean placeIntoBest(RegulusConyasEntity conyas) {
        LivingEntity target = findBest(conyas, null, false);
        if (target == null) return false;
        attach(conyas, target);
        return true;
    }

    /** The heart jumps to the highest-health eligible entity within RADIUS. */
    private static void transfer(RegulusConyasEntity conyas, LivingEntity from) {
        CompoundTag data = conyas.getPersistentData();
        long now = conyas.m_9236_().m_46467_();
        // A missing cooldown key reads as 0, so the first transfer is never blocked.
        if (now < data.m_128454_(TRANSFER_CD_KEY)) return;
        LivingEntity target = findBest(conyas, from, true);
        // The low-health host keeps the heart meanwhile.
        if (target == null) return; // nobody eligible yet — checked again next tick
        // After a move the heart cannot jump again for 40 ticks, which prevents bouncing between
        // hosts taking damage together.
        data.m_128356_(TRANSFER_CD_KEY, now + 40L);
        detach(from);
        attach(conyas, target);
    }

    private static void attach(RegulusConyasEntity conyas, LivingEntity target) {
        target.getPersistentData().m_128359_(OWNER_KEY, conyas.m_20149_());
        CompoundTag data = conyas.getPersistentData();
        data.m_128359_(HOLDER_KEY, target.m_20149_());
        data.m_128359_(HOLDER_DIM_KEY, target.m_9236_().m_46472_().m_135782_().toString());
        data.m_128473_(UNTIL_KEY);
        target.m_7292_(mark());
        // Conyas drops his own mark once the heart is inside another entity.
        conyas.m_21195_(RegulusEffects.LITTLE_KING.get());
        if (target instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("§c雷古勒斯的心脏寄宿在你的身体里了！血量掉到 1/4 以下它会自己换人。"), false);
        }
        if (target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 16, 0.4, 0.6, 0.4, 0.03);
            level.m_8767_(ParticleTypes.f_123746_, conyas.m_20185_(), conyas.m_20186_() + 1.2,
                    conyas.m_20189_(), 16, 0.3, 0.5, 0.3, 0.02);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12563_, SoundSource.HOSTILE, 0.4F, 1.7F);
        }
    }

    /**
     * Clears only the host side; Conyas's HOLDER keys are overwritten by the following attach or
     * cleared by release.
     */
    private static void detach(LivingEntity holder) {
        holder.m_21195_(RegulusEffects.LITTLE_KING.get());
        holder.getPersistentData().m_128473_(OWNER_KEY);
    }

    /** Hard release (Conyas died) — strip the mark from the host and forget the
     *  host, the countdown, the transfer cooldown and any pending host death. */
    private static void release(RegulusConyasEntity conyas) {
        LivingEntity holder = holder(conyas);
        if (holder != null) detach(holder);
        conyas.getPersistentData().m_128473_(HOLDER_KEY);
        conyas.getPersistentData().m_128473_(HOLDER_DIM_KEY);
        conyas.getPersistentData().m_128473_(UNTIL_KEY);
        conyas.getPersistentData().m_128473_(TRANSFER_CD_KEY);
        conyas.getPersistentData().m_128473_(PENDING_HOLDER_KEY);
        conyas.getPersistentData().m_128473_(PENDING_AT_KEY);
        conyas.getPersistentData().m_128473_(PENDING_KILLER_KEY);
    }

    /** The live holder, or null (dead/unloaded holders clear the link). */
    public static LivingEntity holder(RegulusConyasEntity conyas) {
        CompoundTag data = conyas.getPersistentData();
        String raw = data.m_128461_(HOLDER_KEY);
        // No holder recorded; nothing to clear.
        if (raw.isEmpty()) return null;
        UUID uuid = parse(raw);
        if (uuid == null) {
            data.m_128473_(HOLDER_KEY);
            return null;
        }
        ServerLevel level = findLevel(conyas, data.m_128461_(HOLDER_DIM_KEY));
        Entity entity = level == null ? null : level.m_8791_(uuid);
        // A holder that is dead, removed or in an unloaded chunk is treated as lost and its link
        // is cleared, which starts the no-host countdown in tick.
        if (entity instanceof LivingEntity live && live.m_6084_()) return live;
        data.m_128473_(HOLDER_KEY);
        data.m_128473_(HOLDER_DIM_KEY);
        return null;
    }

    private static LivingEntity findBest(RegulusConyasEntity conyas, LivingEntity exclude, boolean requireHealthy) {
        if (!(conyas.m_9236_() instanceof ServerLevel level)) return null;
        AABB area = conyas.m_20191_().m_82400_(RADIUS);
        LivingEntity best = null;
        double bestScore = -1.0;
        // Excludes Conyas, the current host, dead entities, spectators, creative or spectator
        // players and other Conyas entities; with requireHealthy, only candidates above a quarter
        // of max health qualify.
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, area, e ->
                e != conyas && e != exclude && e.m_6084_() && !e.m_5833_()
                        && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                        && !(e instanceof RegulusConyasEntity)
                        && (!requireHealthy || e.m_21223_() > e.m_21233_() * 0.25F))) {
            // Current health dominates and max health only breaks ties; e.g. 20/20 scores 20020
            // against 20/40 at 20040. Strict comparison keeps the first candidate among equal
            // scores.
            double score = candidate.m_21223_() * 1000.0 + candidate.m_21233_();
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static MobEffectInstance mark() {
        // Duration -1 makes the effect infinite; ambient and particles are off, the icon is shown.
        return new MobEffectInstance(RegulusEffects.LITTLE_KING.get(), -1, 0, false, false, true);
    }

    private static MobEffectInstance stopState() {
        return new MobEffectInstance(RegulusEffects.STOP.get(), -1, 0, false, false, true);
    }

    /** Level 30 locks the entity's power; any other level is kept as a permanent
     *  effect with amplifier {@code level - 1}. Only applies to tagged entities. */
    public static void ensurePower(LivingEntity entity, int level) {
        if (!RegulusTags.has(entity)) return;
        // Level 30 is handled by a lock rather than the effect, so no effect is applied then.
        if (level == 30) {
            RegulusTags.lockPower(entity);
            return;
        }
        // Levels are 1-based and amplifiers 0-based; levels below 1 clamp to amplifier 0.
        int amp = Math.max(0, level - 1);
        MobEffectInstance cur = entity.m_21124_(MobEffects.f_19600_);
        // Reapplies only when the effect is missing, not infinite, or has a different amplifier.
        if (cur != null && cur.m_267577_() && cur.m_19564_() == amp) return;
        entity.m_21195_(MobEffects.f_19600_);
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1, amp, false, false, true));
    }

    private static ServerLevel findLevel(RegulusConyasEntity conyas, String dims) {
        // Without a server only the entity's own level is searched.
        if (conyas.m_20194_() == null) return conyas.m_9236_() instanceof ServerLevel l ? l : null;
        ServerLevel fallback = null;
        for (ServerLevel level : conyas.m_20194_().m_129785_()) {
            // If the stored dimension is empty or unmatched, the first server level is returned,
            // so a holder in that level can still be found.
            if (fallback == null) fallback = level;
            if (!dims.isEmpty() && level.m_46472_().m_135782_().toString().equals(dims)) return level;
        }
        return fallback;
    }

    private static Entity findEntity(Entity anyEntity, String uuidRaw) {
        UUID uuid = parse(uuidRaw);
        if (uuid == null || anyEntity.m_20194_() == null) return null;
        // The UUID may belong to an entity in any dimension, so every loaded level is searched.
        for (ServerLevel level : anyEntity.m_20194_().m_129785_()) {
            Entity found = level.m_8791_(uuid);
            if (found != null) return found;
        }
        return null;
    }

    private static UUID parse(String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return null;
        }
    }
}
