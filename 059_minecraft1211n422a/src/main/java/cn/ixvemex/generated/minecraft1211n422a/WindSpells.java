/*
 * Runs the server-side state and per-tick logic for a set of wind spells. A burst step lets the
 * caster hurt, knock back and mark enemies it touches, and a later blast can detonate the mark. A
 * frenzy drains mana every tick and scatters storm fields around the caster; the fields slash
 * enemies and build up stacks. Releasing the frenzy backsteps the caster, cuts a cross slash along
 * the view line, breaks blocks, and turns the stacks into queued follow-up slashes. All state sits
 * in static collections keyed by player UUID, and each record keeps its own level. tickPlayer must
 * run for each player every tick and tickLevel for each level every tick, both with the current
 * game time.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WindSpells {
    public static final double TURN_PENALTY = 0.24D;

    /**
     * Length of the WIND_STEP effect in ticks, which is 8 seconds at 20 ticks per second; touches
     * only happen while that effect is present.
     */
    private static final int STEP_TICKS = 160;
    /**
     * Per-victim cooldown in ticks, so an enemy that stays in contact takes a touch hit at most
     * once every 20 ticks.
     */
    private static final int STEP_TOUCH_INTERVAL = 20;
    /**
     * Added to half the caster's width to give the touch radius around the caster's mid-height
     * point.
     */
    private static final double STEP_TOUCH_RADIUS = 1.1D;
    private static final float STEP_TOUCH_DAMAGE = 15.0F;
    private static final double STEP_KNOCK_BLOCKS = 7.0D;
    private static final int ASSAULT_TICKS = 160;
    private static final float ASSAULT_BLAST = 48.0F;

    /**
     * Maps a caster UUID to a map from victim UUID to the earliest game tick at which that victim
     * can be touched again.
     */
    private static final Map<UUID, Map<UUID, Long>> STEP_NEXT_HIT = new HashMap<>();

    /**
     * Frenzy lifetime in ticks; the start message shows it as 960 / 20 = 48 seconds.
     */
    private static final int FRENZY_MAX_TICKS = 960;
    private static final double FRENZY_MANA_PER_TICK = 5.0D;
    /**
     * Ticks between storm-field spawn attempts while a frenzy lasts.
     */
    private static final int STORM_FIELD_INTERVAL = 8;
    private static final int STORM_FIELD_TICKS = 160;
    private static final double STORM_SPAWN_RADIUS = 4.0D;
    /**
     * Compared with squared block distance, so a picked spot within 2.5 blocks of an existing
     * field of the same owner refreshes that field instead of adding one.
     */
    private static final double STORM_REFRESH_RADIUS = 2.5D;
    private static final double STORM_SLASH_RADIUS = 2.5D;
    private static final int STORM_SLASH_INTERVAL = 20;
    private static final float STORM_SLASH_DAMAGE = 8.0F;
    /**
     * Maximum number of fields one owner can have in one level; spawning past it evicts the
     * oldest.
     */
    private static final int STORM_MAX_FIELDS = 3;

    private static final double CROSS_BACKSTEP = 3.0D;
    private static final double CROSS_RANGE = 15.0D;
    private static final double CROSS_RADIUS = 5.0D;
    private static final float CROSS_DAMAGE = 108.0F;
    /**
     * Maximum number of blocks one cross slash may destroy; every loop in breakAlongSlash stops
     * once it is reached.
     */
    private static final int CROSS_BREAK_LIMIT = 64;
    private static final float CROSS_MAX_HARDNESS = 50.0F;

    private static final float BURIAL_SLASH_DAMAGE = 16.0F;
    private static final int BURIAL_SLASH_INTERVAL = 2;
    /**
     * Caps both the stacks a frenzy can collect and the number of follow-up slashes one release
     * can queue.
     */
    private static final int BURIAL_MAX_STACKS = 1024;

    /**
     * Fraction of the victim's damage reductions that still applies to burial slashes.
     */
    private static final double RESISTANCE_KEPT = 0.45D;

    /**
     * Active frenzies by caster UUID; a record is present from beginBurialCorridor until release,
     * end or clear.
     */
    private static final Map<UUID, Frenzy> FRENZIES = new HashMap<>();
    /**
     * Storm fields of every owner and level in creation order; the eviction in spawnStormField
     * relies on that order to find the oldest field.
     */
    private static final List<StormField> FIELDS = new ArrayList<>();
    /**
     * Pending follow-up slash series created by releaseCrossSlash and drained by tickBurials.
     */
    private static final List<Burial> BURIALS = new ArrayList<>();

    private WindSpells() {
    }

    /**
     * Holds one caster's frenzy: the level it is bound to, its start tick (used for expiry and the
     * remaining-time readout), the next field-spawn tick and the stacks collected so far.
     */
    private static final class Frenzy {
        private final ServerLevel level;
        private final UUID owner;
        private final long born;
        private long nextFieldAt;
        private int stacks;

        private Frenzy(ServerLevel level, UUID owner, long born) {
            this.level = level;
            this.owner = owner;
            this.born = born;
            // The first field is scheduled one interval after the start, not on the starting tick.
            this.nextFieldAt = born + STORM_FIELD_INTERVAL;
        }

        /**
         * Stops counting silently at the cap, so stacks never exceed BURIAL_MAX_STACKS.
         */
        private void addStack() {
            if (stacks < BURIAL_MAX_STACKS) {
                stacks++;
            }
        }
    }

    /**
     * A storm field anchored at a block; center is the middle of that block horizontally and 0.6
     * above its base, and slashes are measured from that point.
     */
    private static final class StormField {
        private final ServerLevel level;
        private final UUID owner;
        private final BlockPos pos;
        private final Vec3 center;
        private final long born;
        private long until;
        private long nextSlash;

        private StormField(ServerLevel level, UUID owner, BlockPos pos, long born) {
            this.level = level;
            this.owner = owner;
            this.pos = pos;
            this.center = new Vec3(pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D);
            this.born = born;
            this.until = born + STORM_FIELD_TICKS;
            // The first slash comes a full slash interval after creation, so a new field does not
            // hit on its spawning tick.
            this.nextSlash = born + STORM_SLASH_INTERVAL;
        }

        /**
         * Extends only the lifetime; the slash schedule in nextSlash stays as it was.
         */
        private void refresh(long now) {
            this.until = now + STORM_FIELD_TICKS;
        }
    }

    /**
     * A series of follow-up slashes: targets holds fixed UUIDs that are re-resolved on every
     * slash, cursor rotates through them, and remaining counts the slashes left.
     */
    private static final class Burial {
        private final ServerLevel level;
        private final UUID owner;
        private final List<UUID> targets;
        private long nextAt;
        private int remaining;
        private int cursor;

        private Burial(ServerLevel level, UUID owner, List<UUID> targets, long nextAt, int remaining) {
            this.level = level;
            this.owner = owner;
            this.targets = targets;
            this.nextAt = nextAt;
            this.remaining = remaining;
        }
    }

    /**
     * Starts the burst step by applying WIND_STEP and replacing the caster's cooldown map, so
     * victims from an earlier cast can be hit again at once; the hits themselves happen in
     * tickBurstStep.
     */
    public static void beginBurstStep(ServerPlayer player) {
        var level = player.serverLevel();
        NewSpellSystem.effect(player, NewSpellContent.WIND_STEP, STEP_TICKS);
        STEP_NEXT_HIT.put(player.getUUID(), new HashMap<>());

        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.wind_burst_step_cast", STORM_FIELD_INTERVAL), true);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WHIRL,
                SoundSource.PLAYERS, 1.15F, 1.25F);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_SHOOT,
                SoundSource.PLAYERS, 0.85F, 1.45F);
        level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL,
                player.getX(), player.getY() + 0.9D, player.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.GUST,
                player.getX(), player.getY() + 0.9D, player.getZ(),
                12, 0.6D, 0.7D, 0.6D, 0.08D);
        NewSpellSystem.visual(player, SpellDefinition.WIND_BURST_STEP, player.position(), player.position(), -1, 40);
    }

    /**
     * While WIND_STEP is present, hits every enemy within touch range whose cooldown has passed;
     * once the effect is gone, the caster's cooldown map is dropped.
     */
    private static void tickBurstStep(ServerPlayer player, long now) {
        if (!player.hasEffect(NewSpellContent.WIND_STEP)) {
            STEP_NEXT_HIT.remove(player.getUUID());
            return;
        }
        var level = player.serverLevel();

        if (now % 30L == 0L) {
            NewSpellSystem.visual(player, SpellDefinition.WIND_BURST_STEP, player.position(), player.position(), -1, 40);
        }

        // Rebuilds the map if it is missing, for example when the effect is present but clear has
        // removed the entry.
        var nextHits = STEP_NEXT_HIT.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
        double half = player.getBbHeight() * 0.5D;
        if (now % 4L == 0L) {
            level.sendParticles(ParticleTypes.GUST,
                    player.getX(), player.getY() + half, player.getZ(),
                    3, 0.45D, player.getBbHeight() * 0.35D, 0.45D, 0.05D);
        }

        var center = player.position().add(0.0D, half, 0.0D);
        // For a vanilla player width of 0.6 this gives 1.1 + 0.3 = 1.4 blocks from the mid-height
        // point.
        double radius = STEP_TOUCH_RADIUS + player.getBbWidth() * 0.5D;
        for (var victim : NewSpellSystem.enemies(player, center, radius)) {
            // A victim with no entry defaults to tick 0, so its first touch always hits.
            long next = nextHits.getOrDefault(victim.getUUID(), 0L);
            if (now < next) {
                continue;
            }
            // Sets the cooldown before the damage is dealt; a victim hit at tick 100 can next be
            // hit at tick 120.
            nextHits.put(victim.getUUID(), now + STEP_TOUCH_INTERVAL);

            NewSpellSystem.damage(player, victim, STEP_TOUCH_DAMAGE, ElementType.WIND);
            NewSpellSystem.knock(player.position(), victim, STEP_KNOCK_BLOCKS);
            // This mark is what windAssaultBlast later requires on its target.
            NewSpellSystem.effect(victim, NewSpellContent.WIND_ASSAULT, ASSAULT_TICKS);

            var at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 2, 0.5D, 0.5D, 0.5D, 0.0D);
            level.sendParticles(ParticleTypes.GUST, at.x, at.y, at.z, 4, 0.4D, 0.4D, 0.4D, 0.06D);
            level.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.85F, 1.35F);
        }
    }

    /**
     * Deals the assault blast only to a live target in a server level that carries the
     * WIND_ASSAULT mark. The mark is not removed here, so each call made while it lasts damages
     * again. The caster's last-hurt target is set only when the hit lands.
     */
    public static void windAssaultBlast(LivingEntity caster, LivingEntity target) {
        if (caster == null
                || target == null
                || !target.isAlive()
                || !target.hasEffect(NewSpellContent.WIND_ASSAULT)
                || !(target.level() instanceof ServerLevel level)) {
            return;
        }

        var at = target.getBoundingBox().getCenter();
        if (SpellDamage.hit(level, caster, target, ASSAULT_BLAST)) {
            caster.setLastHurtMob(target);
        }

        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.GUST, at.x, at.y, at.z, 8, 0.6D, 0.5D, 0.6D, 0.12D);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.65F, 1.55F);
    }

    /**
     * Starts or restarts the frenzy. Any earlier frenzy and its fields are discarded first, so
     * recasting resets the timer and loses unreleased stacks; burials already queued keep running.
     */
    public static void beginBurialCorridor(ServerPlayer player) {
        var level = player.serverLevel();
        long now = level.getGameTime();

        FRENZIES.remove(player.getUUID());
        removeFieldsOf(player.getUUID());

        NewSpellSystem.effect(player, NewSpellContent.WIND_FRENZY, FRENZY_MAX_TICKS);
        FRENZIES.put(player.getUUID(), new Frenzy(level, player.getUUID(), now));

        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.wind_burial_start", FRENZY_MAX_TICKS / 20), true);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WHIRL,
                SoundSource.PLAYERS, 1.35F, 0.85F);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_SHOOT,
                SoundSource.PLAYERS, 1.0F, 0.75F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.1F, 0.72F);
        level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE,
                player.getX(), player.getY() + 0.9D, player.getZ(), 2, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Keeps the frenzy going for one tick. It checks, in order, for interruption, expiry and mana,
     * and each failure ends the frenzy with its own message. After that it emits visuals and
     * spawns a field when one is due.
     */
    private static void tickFrenzy(ServerPlayer player, long now) {
        var frenzy = FRENZIES.get(player.getUUID());
        if (frenzy == null) {
            return;
        }
        // The level is compared by identity, so moving to another dimension interrupts the frenzy.
        if (frenzy.level != player.serverLevel()
                || !player.isAlive()
                || player.isSpectator()
                || NewSpellSystem.cannotCast(player)) {
            endFrenzy(player, "message.dimensional_mana.wind_burial_interrupted");
            return;
        }
        if (now - frenzy.born >= FRENZY_MAX_TICKS) {
            endFrenzy(player, "message.dimensional_mana.wind_burial_expired");
            return;
        }

        double cost = SpellAttributes.reducedManaCost(player, FRENZY_MANA_PER_TICK);
        // Both checks must pass, and the spend is only tried when the first one succeeds; if
        // either fails, the frenzy ends.
        if (!ManaCheats.hasMana(player, cost) || !ManaData.spendMana(player, FRENZY_MANA_PER_TICK)) {
            endFrenzy(player, "message.dimensional_mana.wind_burial_no_mana");
            return;
        }

        // Mana is synced to the client every 4 ticks instead of on every drain.
        if (now % 4L == 0L) {
            SpellCasting.syncMana(player);
        }

        var level = frenzy.level;
        double half = player.getBbHeight() * 0.5D;
        if (now % 2L == 0L) {
            level.sendParticles(ParticleTypes.GUST,
                    player.getX(), player.getY() + half, player.getZ(),
                    4, 0.7D, player.getBbHeight() * 0.4D, 0.7D, 0.1D);
        }
        if (now % 10L == 0L) {
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    player.getX(), player.getY() + half, player.getZ(),
                    1, 0.8D, 0.5D, 0.8D, 0.0D);
        }

        if (now % 10L == 0L) {
            SpellSyncPayload.send(player);
        }

        // Ticks between spawns return early here; the next spawn tick is set before spawning, so
        // fields come every 8 ticks.
        if (now < frenzy.nextFieldAt) {
            return;
        }
        frenzy.nextFieldAt = now + STORM_FIELD_INTERVAL;

        spawnStormField(player, frenzy, now);
    }

    /**
     * Picks a spot near the caster for a field. A nearby field of the same owner is refreshed
     * instead; otherwise the owner's oldest fields are evicted down to the cap and a new field is
     * added.
     */
    private static void spawnStormField(ServerPlayer player, Frenzy frenzy, long now) {
        var level = frenzy.level;
        var origin = player.blockPosition();
        BlockPos picked = null;

        for (int attempt = 0; attempt < 24; attempt++) {
            // nextInt(9) - 4 gives -4..4; the disc test then drops corners, for example dx 4, dz 1
            // gives 17 > 16 and is rejected.
            int dx = player.getRandom().nextInt(9) - 4;
            int dz = player.getRandom().nextInt(9) - 4;
            int dy = player.getRandom().nextInt(3) - 1;
            if (dx * dx + dz * dz > STORM_SPAWN_RADIUS * STORM_SPAWN_RADIUS) {
                continue;
            }
            var candidate = origin.offset(dx, dy, dz);
            if (!level.hasChunkAt(candidate)
                    || !level.getWorldBorder().isWithinBounds(candidate)
                    || !level.getBlockState(candidate).isAir()) {
                continue;
            }
            picked = candidate;
            break;
        }
        // After 24 failed tries the caster's own block is used without the air, chunk or border
        // checks.
        if (picked == null) {
            picked = origin;
        }

        // A nearby field of the same owner is refreshed instead of creating a new one
        for (var field : FIELDS) {
            // For example, an offset of (2,0,1) has a squared distance of 5 ≤ 6.25 and refreshes,
            // while (2,1,2) gives 9 and leads on to a new field.
            if (field.level == level
                    && field.owner.equals(frenzy.owner)
                    && field.pos.distSqr(picked) <= STORM_REFRESH_RADIUS * STORM_REFRESH_RADIUS) {
                field.refresh(now);
                return;
            }
        }

        // The owner's fields are collected in list order, so index 0 is the oldest. With three
        // fields already present, one is evicted, leaving two, and the new field brings the count
        // back to three.
        var mine = new ArrayList<StormField>();
        for (var field : FIELDS) {
            if (field.level == level && field.owner.equals(frenzy.owner)) {
                mine.add(field);
            }
        }
        while (mine.size() >= STORM_MAX_FIELDS) {
            FIELDS.remove(mine.remove(0));
        }

        var created = new StormField(level, frenzy.owner, picked, now);
        FIELDS.add(created);
        NewSpellSystem.visual(player, SpellDefinition.WIND_BURIAL_CORRIDOR, created.center, created.center, -1, 40);
    }

    /**
     * Expires, fires and discards this level's storm fields. A field lives through its until tick
     * and is removed on the tick after. It slashes every enemy in range once per slash interval,
     * and it is dropped when its owner is not a live player entity in this level.
     */
    private static void tickStormFields(ServerLevel level, long now) {
        var iterator = FIELDS.iterator();
        while (iterator.hasNext()) {
            var field = iterator.next();
            if (field.level != level) {
                continue;
            }
            if (now > field.until) {
                iterator.remove();
                continue;
            }
            if (now < field.nextSlash) {
                continue;
            }
            // Rescheduled before the owner check, so the interval holds even when the field is
            // discarded right after.
            field.nextSlash = now + STORM_SLASH_INTERVAL;

            var ownerEntity = level.getEntity(field.owner);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive()) {
                iterator.remove();
                continue;
            }
            // Null once the owner's frenzy has been released; the field still slashes but adds no
            // stacks.
            var frenzy = FRENZIES.get(field.owner);
            // Evaluated only on slash ticks, so the visual refresh shows only when a slash tick
            // falls on a multiple of 40.
            if (now % 40L == 0L) {
                NewSpellSystem.visual(owner, SpellDefinition.WIND_BURIAL_CORRIDOR, field.center, field.center, -1, 40);
            }

            var victims = NewSpellSystem.enemies(owner, field.center, STORM_SLASH_RADIUS);
            if (!victims.isEmpty()) {
                level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        field.center.x, field.center.y, field.center.z, 2, 1.2D, 0.4D, 1.2D, 0.0D);
            }
            for (var victim : victims) {
                NewSpellSystem.damage(owner, victim, STORM_SLASH_DAMAGE, ElementType.WIND);
                // Slowness at amplifier 1 for 20 ticks, the same length as the slash interval, so
                // an enemy that stays in the field stays slowed.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, true, true));
                if (frenzy != null) {
                    // One stack per victim per slash; a slash that hits three enemies adds three
                    // stacks.
                    frenzy.addStack();
                }
                var at = victim.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.GUST, at.x, at.y, at.z, 3, 0.3D, 0.4D, 0.3D, 0.05D);
            }
        }
    }

    /**
     * Releases the frenzy and returns false when there is none. The record is removed first, so a
     * later tick cannot also end it. The backstep runs before the eye position is read, so the
     * slash line starts from where the caster lands.
     */
    public static boolean releaseCrossSlash(ServerPlayer player) {
        var frenzy = FRENZIES.remove(player.getUUID());
        if (frenzy == null) {
            return false;
        }
        var level = frenzy.level;
        long now = level.getGameTime();

        player.removeEffect(NewSpellContent.WIND_FRENZY);
        backstep(player, frenzy);

        var eye = player.getEyePosition();
        var dir = player.getLookAngle();
        var reach = eye.add(dir.normalize().scale(CROSS_RANGE));
        // The slash ends where NewSpellSystem.blockEnd stops the 15-block reach from the eye.
        var end = NewSpellSystem.blockEnd(player, eye, reach);

        var hits = crossTargets(player, eye, end, dir);
        for (var victim : hits) {
            NewSpellSystem.damage(player, victim, CROSS_DAMAGE, ElementType.WIND);
            var at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 4, 0.9D, 0.9D, 0.9D, 0.0D);
        }

        // Blocks are broken only after the targets were collected, so removed blocks do not add
        // targets to this slash.
        int broken = breakAlongSlash(level, player, eye, end);

        NewSpellSystem.visual(player, SpellDefinition.WIND_BURIAL_CORRIDOR, eye, end, -1, 24);
        level.playSound(null, eye.x, eye.y, eye.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.5F, 0.75F);
        level.playSound(null, eye.x, eye.y, eye.z, SoundEvents.BREEZE_SHOOT,
                SoundSource.PLAYERS, 1.25F, 0.85F);
        level.playSound(null, end.x, end.y, end.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.9F, 1.35F);
        level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE,
                eye.x, eye.y, eye.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        // Collected stacks turn into a series of follow-up slashes on the hit targets
        if (!hits.isEmpty() && frenzy.stacks > 0) {
            // Victims are stored as UUIDs in an immutable copy; tickBurials looks them up again on
            // each slash.
            var ids = new ArrayList<UUID>();
            for (var victim : hits) {
                ids.add(victim.getUUID());
            }
            BURIALS.add(new Burial(level, player.getUUID(), List.copyOf(ids),
                    now + BURIAL_SLASH_INTERVAL, Math.min(BURIAL_MAX_STACKS, frenzy.stacks)));
        }

        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.wind_burial_cross",
                hits.size(), frenzy.stacks, broken), true);

        // The cooldown starts here on release, just as endFrenzy starts it for every other way a
        // frenzy ends.
        SpellCasting.startCooldown(player, SpellDefinition.WIND_BURIAL_CORRIDOR);
        SpellCasting.syncMana(player);
        SpellSyncPayload.send(player);
        return true;
    }

    /**
     * Moves the caster up to 3 blocks opposite to the horizontal look direction, in 0.2-block
     * steps, and stops at the first step that is unloaded, outside the border or colliding.
     * Looking straight up or down leaves almost no horizontal part, so the caster does not move.
     */
    private static void backstep(ServerPlayer player, Frenzy frenzy) {
        var level = frenzy.level;
        var dir = player.getLookAngle().multiply(-1.0D, 0.0D, -1.0D);
        if (dir.lengthSqr() < 1.0E-4D) {
            return;
        }
        dir = dir.normalize();
        var start = player.position();
        var last = start;
        // The 0.01 margin keeps the final 3.0 step despite floating-point build-up, giving 15
        // steps.
        for (double step = 0.2D; step <= CROSS_BACKSTEP + 0.01D; step += 0.2D) {
            var next = start.add(dir.scale(step));
            if (level.hasChunkAt(BlockPos.containing(next))
                    && level.getWorldBorder().isWithinBounds(BlockPos.containing(next))
                    && level.noCollision(player, player.getBoundingBox().move(next.subtract(start)))) {
                last = next;
            } else {
                break;
            }
        }
        // Moves shorter than 0.1 block are skipped, with no particles and no teleport.
        if (last.distanceToSqr(start) < 0.01D) {
            return;
        }

        level.sendParticles(ParticleTypes.GUST, start.x, start.y + player.getBbHeight() * 0.5D, start.z,
                10, 0.4D, 0.5D, 0.4D, 0.1D);
        level.sendParticles(ParticleTypes.GUST, last.x, last.y + player.getBbHeight() * 0.5D, last.z,
                10, 0.4D, 0.5D, 0.4D, 0.1D);

        player.teleportTo(last.x, last.y, last.z);
        // Clears velocity and fall distance so the teleport carries no momentum and no fall damage
        // built up before it.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
    }

    /**
     * Finds enemies inside a box around the segment inflated by the radius plus one, then keeps
     * those whose center is not behind the eye and lies within CROSS_RADIUS plus half their width
     * of the segment. With a width of 0.6 that is 5.3 blocks. The dot test uses only the sign, so
     * dir need not be normalized.
     */
    private static List<LivingEntity> crossTargets(ServerPlayer player, Vec3 start, Vec3 end, Vec3 dir) {
        var hits = new ArrayList<LivingEntity>();
        var box = new AABB(start, end).inflate(CROSS_RADIUS + 1.0D);
        for (var victim : player.level().getEntitiesOfClass(LivingEntity.class, box, entity -> NewSpellSystem.enemy(player, entity))) {
            var center = victim.getBoundingBox().getCenter();
            if (center.subtract(start).dot(dir) < 0.0D) {
                continue;
            }
            if (distanceToSegment(center, start, end) <= CROSS_RADIUS + victim.getBbWidth() * 0.5D) {
                hits.add(victim);
            }
        }
        return hits;
    }

    /**
     * Samples the line every 0.5 block. At each sample it tries the block containing the point
     * (ring 0) and then its 26 neighbours (ring 1), skipping air, blocks holding any fluid,
     * unbreakable blocks (negative hardness) and blocks of hardness 50 or more. Broken blocks drop
     * nothing, and the count is returned.
     */
    private static int breakAlongSlash(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 end) {
        var delta = end.subtract(start);
        double length = delta.length();
        // A line shorter than half a block breaks nothing.
        if (length < 0.5D) {
            return 0;
        }
        var step = delta.scale(1.0D / length);
        var visited = new HashSet<BlockPos>();
        int broken = 0;

        for (double distance = 0.5D; distance <= length + 0.001D && broken < CROSS_BREAK_LIMIT; distance += 0.5D) {
            var center = start.add(step.scale(distance));
            for (int ring = 0; ring <= 1 && broken < CROSS_BREAK_LIMIT; ring++) {
                for (int dx = -ring; dx <= ring && broken < CROSS_BREAK_LIMIT; dx++) {
                    for (int dy = -ring; dy <= ring && broken < CROSS_BREAK_LIMIT; dy++) {
                        for (int dz = -ring; dz <= ring && broken < CROSS_BREAK_LIMIT; dz++) {
                            // Only the shell of the current ring; inner cells were handled earlier
                            if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != ring) {
                                continue;
                            }
                            var pos = BlockPos.containing(center).offset(dx, dy, dz);
                            // A position joins visited before the chunk and border checks, so a
                            // rejected spot is never tested again by a later sample.
                            if (!visited.add(pos)
                                    || !level.hasChunkAt(pos)
                                    || !level.getWorldBorder().isWithinBounds(pos)) {
                                continue;
                            }
                            var state = level.getBlockState(pos);
                            if (state.isAir() || !state.getFluidState().isEmpty()) {
                                continue;
                            }
                            float hardness = state.getDestroySpeed(level, pos);
                            if (hardness < 0.0F || hardness >= CROSS_MAX_HARDNESS) {
                                continue;
                            }
                            if (level.destroyBlock(pos, false, player)) {
                                broken++;
                                level.sendParticles(ParticleTypes.GUST,
                                        pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                                        4, 0.3D, 0.3D, 0.3D, 0.08D);
                            }
                        }
                    }
                }
            }
        }
        return broken;
    }

    /**
     * Fires one slash per burial every 2 ticks. A burial is removed when its count is used up (on
     * the next due check), when its owner is gone or dead, or when no target is alive in this
     * level.
     */
    private static void tickBurials(ServerLevel level, long now) {
        var iterator = BURIALS.iterator();
        while (iterator.hasNext()) {
            var burial = iterator.next();
            if (burial.level != level) {
                continue;
            }
            if (burial.remaining <= 0) {
                iterator.remove();
                continue;
            }
            if (now < burial.nextAt) {
                continue;
            }
            burial.nextAt = now + BURIAL_SLASH_INTERVAL;

            var ownerEntity = level.getEntity(burial.owner);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive()) {
                iterator.remove();
                continue;
            }
            var victim = pickBurialTarget(level, burial);
            if (victim == null) {
                iterator.remove();
                continue;
            }
            // The count drops before the hit, so a slash that does not land still uses up a stack.
            burial.remaining--;
            float value = burialDamage(owner, victim);
            value = ElementReactionSystem.elementalDamage(owner, victim, ElementType.WIND, value);
            if (SpellDamage.hitElement(level, owner, victim, ElementType.WIND.id(), value)) {
                owner.setLastHurtMob(victim);
            }
            var at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 2, 0.35D, 0.5D, 0.35D, 0.0D);
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 4, 0.3D, 0.4D, 0.3D, 0.15D);
            // The count is checked after the decrement, so sound plays at remaining 8 and 0, once
            // every eighth slash.
            if (burial.remaining % 8 == 0) {
                level.playSound(null, at.x, at.y, at.z, SoundEvents.PLAYER_ATTACK_SWEEP,
                        SoundSource.PLAYERS, 0.5F, 1.6F);
            }
        }
    }

    /**
     * Rotates through the targets starting at cursor and tries each one at most once per call.
     * Every attempt advances cursor, including skipped ones. With targets [A,B,C] and cursor 4 it
     * starts at B. It returns null when none is alive in this level.
     */
    private static LivingEntity pickBurialTarget(ServerLevel level, Burial burial) {
        for (int attempt = 0; attempt < burial.targets.size(); attempt++) {
            var id = burial.targets.get(burial.cursor % burial.targets.size());
            burial.cursor++;
            var entity = level.getEntity(id);
            if (entity instanceof LivingEntity living
                    && living.isAlive()
                    && living.level() == level) {
                return living;
            }
        }
        return null;
    }

    // Burial slashes ignore part of the target's spell resistance and Resistance effect
    private static float burialDamage(ServerPlayer owner, LivingEntity victim) {
        // Spell resistance counts at only 45%, capped at 0.95: a resistance of 0.5 gives a factor
        // of 1 - 0.225 = 0.775.
        double value = SpellAttributes.calculateUnresistedSpellDamage(owner, victim, BURIAL_SLASH_DAMAGE);
        double spellResistance = SpellAttributes.value(victim, SpellAttributes.SPELL_RESISTANCE, 0.0D);
        value *= 1.0D - Math.min(0.95D, spellResistance) * RESISTANCE_KEPT;
        var resistance = victim.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            // Resistance amplifier 1 gives r = 0.4 and a factor of (1 - 0.18) / 0.6 ≈ 1.367; after
            // a later full (1 - r) reduction that nets 0.82, which is 1 - 0.45r.
            double reduction = Math.min(0.99D, 0.20D * (resistance.getAmplifier() + 1));
            if (reduction > 0.0D && reduction < 1.0D) {
                value *= (1.0D - reduction * RESISTANCE_KEPT) / (1.0D - reduction);
            }
        }
        return (float) Math.max(0.0D, value);
    }

    /**
     * Ends an active frenzy and does nothing without one. It removes the effect and every field of
     * the player, starts the cooldown and syncs the client; queued burials are left in place.
     */
    private static void endFrenzy(ServerPlayer player, String messageKey) {
        var frenzy = FRENZIES.remove(player.getUUID());
        if (frenzy == null) {
            return;
        }
        player.removeEffect(NewSpellContent.WIND_FRENZY);
        removeFieldsOf(player.getUUID());
        player.displayClientMessage(Component.translatable(messageKey), true);
        SpellCasting.startCooldown(player, SpellDefinition.WIND_BURIAL_CORRIDOR);
        SpellCasting.syncMana(player);
        SpellSyncPayload.send(player);
    }

    /**
     * Removes the owner's fields in every level.
     */
    private static void removeFieldsOf(UUID owner) {
        FIELDS.removeIf(field -> field.owner.equals(owner));
    }

    /**
     * Projects the point onto the segment, clamps the fraction to [0,1] and measures to that
     * point. For start (0,0,0), end (10,0,0) and point (12,3,0), t = 1.2 is clamped to 1, giving
     * √13 ≈ 3.61. A near-zero segment uses the start instead.
     */
    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        var delta = end.subtract(start);
        double lengthSqr = delta.lengthSqr();
        if (lengthSqr < 1.0E-6D) {
            return point.distanceTo(start);
        }
        double t = point.subtract(start).dot(delta) / lengthSqr;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return point.distanceTo(start.add(delta.scale(t)));
    }

    public static boolean inFrenzy(ServerPlayer player) {
        return FRENZIES.containsKey(player.getUUID());
    }

    public static int frenzyStacks(ServerPlayer player) {
        var frenzy = FRENZIES.get(player.getUUID());
        return frenzy == null ? 0 : frenzy.stacks;
    }

    /**
     * Remaining frenzy ticks, never negative: with born at 1000 and game time 1200, this gives 960
     * - 200 = 760.
     */
    public static int frenzyTicks(ServerPlayer player) {
        var frenzy = FRENZIES.get(player.getUUID());
        if (frenzy == null) {
            return 0;
        }
        return (int) Math.max(0L, FRENZY_MAX_TICKS - (player.level().getGameTime() - frenzy.born));
    }

    /**
     * The burst step is handled before the frenzy on each tick.
     */
    public static void tickPlayer(ServerPlayer player, long now) {
        tickBurstStep(player, now);
        tickFrenzy(player, now);
    }

    /**
     * Fields run before burials, so stacks gained from this tick's field slashes are counted
     * before any release that follows.
     */
    public static void tickLevel(ServerLevel level, long now) {
        tickStormFields(level, now);
        tickBurials(level, now);
    }

    /**
     * Drops every record the player owns, including queued burials. The frenzy effect is removed
     * only when a frenzy existed, and WIND_STEP is left as it is.
     */
    public static void clear(ServerPlayer player) {
        var id = player.getUUID();
        if (FRENZIES.remove(id) != null) {
            player.removeEffect(NewSpellContent.WIND_FRENZY);
        }
        STEP_NEXT_HIT.remove(id);
        removeFieldsOf(id);
        BURIALS.removeIf(burial -> burial.owner.equals(id));
    }

    /**
     * Empties all shared state without removing any effects from players.
     */
    public static void clearAll() {
        FRENZIES.clear();
        STEP_NEXT_HIT.clear();
        FIELDS.clear();
        BURIALS.clear();
    }
}
