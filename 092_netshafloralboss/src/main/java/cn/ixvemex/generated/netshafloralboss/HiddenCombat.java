/*
 * Runs the boss's hidden-combat behaviour each tick. tick keeps or picks a target, hands the boss
 * to recover when it drops near the bottom of the world, then spaces out gap-closing teleports,
 * ambushes, dialogue, participant marking and echo summons with cooldowns. Those cooldowns are
 * absolute game times stored as longs in the boss's persistent data. Jumps of the boss toward a
 * target go through teleportNear, which asks safePoint for a standable spot and then moves the
 * boss and turns it to face the target. metaAmbush, called from elsewhere, reads and writes the
 * same HiddenAmbushNext and HiddenTeleportNext cooldowns as tick.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HiddenCombat {
    /**
     * Damage-type tag key in the netsha_floral_boss namespace, built once when the class loads.
     */
    public static final TagKey<DamageType> EFFECT_DAMAGE =
        TagKey.m_203882_(Registries.f_268580_,
            new ResourceLocation("netsha_floral_boss",
                "status_effect_damage"));

    private HiddenCombat() {}

    public static void tick(NetshaEntity boss) {
        // Does nothing for a dead boss or outside a server level, so everything below may rely on
        // a ServerLevel.
        if (!boss.m_6084_()
            || !(boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Clear all status effects once per second.
        if (boss.f_19797_ % 20 == 0) {
            boss.m_21219_();
        }

        LivingEntity target = boss.m_5448_();
        // The target is dropped when it is missing, no longer an enemy, or in another level, and a
        // replacement is chosen.
        if (target == null || !boss.combatEnemy(target)
            || target.m_9236_() != level) {
            boss.m_6710_(null);
            // In combat-only meta mode the only candidate is the player whose UUID is stored under
            // NetshaCombatOnlyOwner, and only while alive, not a spectator, not creative and an
            // enemy. Otherwise it is the nearest player by squared distance that passes the same
            // checks plus HiddenEncounter.participant. Either branch can yield null, which clears
            // the target.
            target = boss.combatOnlyMeta()
                && boss.getPersistentData().m_128403_(
                    "NetshaCombatOnlyOwner")
                ? ((Object) level.m_46003_(boss.getPersistentData().m_128342_(
                    "NetshaCombatOnlyOwner")) instanceof Player owner
                    && owner.m_6084_()
                    && !owner.m_5833_()
                    && !owner.m_7500_()
                    && boss.combatEnemy(owner) ? owner : null)
                : level.m_6907_().stream()
                    .filter(candidate -> candidate.m_6084_()
                        && !candidate.m_5833_()
                        && !candidate.m_7500_()
                        && HiddenEncounter.participant(candidate))
                    .filter(boss::combatEnemy)
                    .min(Comparator.comparingDouble(
                        boss::m_20280_))
                    .orElse(null);
            boss.m_6710_(target);
            // Reads the held target back so the rest of the tick uses what the entity stores.
            target = boss.m_5448_();
        }
        // Within 8 blocks of the minimum build height the boss is relocated instead of fighting,
        // and the rest of this tick is skipped.
        if (boss.m_20186_() < level.m_141937_() + 8) {
            recover(boss);
            return;
        }
        if (!boss.active() || target == null) {
            return;
        }
        // A cooldown key that was never written reads as 0, so each timer is ready on its first
        // check.
        long now = level.m_46467_();
        CompoundTag state = boss.getPersistentData();
        boolean meta = boss.metaCombat();
        // Periodically bind players that stand close enough to engage.
        if (boss.f_19797_ % 20 == 0 && !boss.combatOnlyMeta()) {
            for (ServerPlayer p : level.m_6907_()) {
                // The 96.0 * 96.0 compare against a squared distance means a 96-block radius.
                if (p.m_6084_() && HiddenEncounter.participant(p)
                    && boss.m_20280_(p) < 96.0 * 96.0) {
                    VoidEnding.markParticipant(boss, p);
                }
            }
        }
        // Closes long gaps while no action runs. Meta combat checks every 5 ticks for targets
        // beyond 20 blocks (400 = 20²); otherwise it checks every 20 ticks for targets beyond 28
        // blocks (784 = 28²).
        if (boss.f_19797_ % (meta ? 5 : 20) == 0
            && boss.action() == 0
            && boss.m_20280_(target) > (meta ? 400 : 784)
            && now >= state.m_128454_("HiddenTeleportNext")) {
            boolean moved = teleportNear(boss, target, false);
            // After a successful jump the next one waits 20 ticks in meta combat or 40 otherwise;
            // a failed search retries after 10 ticks.
            state.m_128356_("HiddenTeleportNext",
                now + (moved ? meta ? 20 : 40 : 10));
        }
        if (meta && !boss.combatOnlyMeta()) {
            metaEffects(boss, level, now);
        }
        if (!meta && boss.action() == 0
            && now >= state.m_128454_("HiddenAmbushNext")) {
            // The 100–199 tick cooldown is set before the 45% roll, so a failed roll or failed
            // teleport still waits it out. The backstrike fires only if the boss actually moved
            // behind the target.
            state.m_128356_("HiddenAmbushNext",
                now + 100 + boss.m_217043_().m_188503_(100));
            if (boss.m_217043_().m_188501_() < 0.45F
                && teleportNear(boss, target, true)) {
                boss.hiddenBackstrike();
            }
        }
        if (!meta
            && now >= state.m_128454_("HiddenWordsNext")
            && !boss.combatOnlyMeta()) {
            state.m_128356_("HiddenWordsNext",
                now + 100 + boss.m_217043_().m_188503_(60));
            // Phase grows with damage taken. At 30 of 100 health, (1 − 0.3) × 4 = 2.8 gives 2.
            // Full health gives 0, and near-zero health would give 4, which is capped to 3 to stay
            // inside LINES.
            int phase = Math.min(3, (int) ((1.0F
                - boss.m_21223_() / boss.m_21233_()) * 4.0F));
            int cursor = state.m_128451_("HiddenWordsCursor");
            int choice = boss.m_217043_()
                .m_188503_(HiddenDialogue.LINES[phase].length);
            // The cursor advances once per round, not per player, so every nearby participant gets
            // the same kind of message.
            state.m_128405_("HiddenWordsCursor", cursor + 1);
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_6084_()
                    && HiddenEncounter.participant(p)
                    && boss.m_20280_(p) < 96.0 * 96.0) {
                    // Every third round (cursor 2, 5, 8…) sends an untexted message instead of a
                    // dialogue line.
                    if (cursor % 3 == 2) {
                        NightmareNetwork.send(p, 5, 100, 2, "");
                        continue;
                    }
                    NightmareNetwork.send(p, 12, 90,
                        choice % 4,
                        HiddenDialogue.LINES[phase][choice]);
                }
            }
        }
        // Occasionally summon an echo near the target, up to four at once.
        if (now >= state.m_128454_("HiddenSummonNext")) {
            // The 300–459 tick delay resets whether or not the 65% roll succeeds.
            state.m_128356_("HiddenSummonNext",
                now + 300 + boss.m_217043_().m_188503_(160));
            if (boss.m_217043_().m_188501_() < 0.65F) {
                // Counts living echoes within 96 blocks of the boss's box; a new one is made only
                // while fewer than four exist.
                long count = level.m_6443_(NetshaEntity.class,
                    boss.m_20191_().m_82400_(96),
                    e -> e.echo() && e.m_6084_())
                    .size();
                if (count < 4) {
                    NetshaEntity echo =
                        GeneratedMod.NETSHA.get().m_20615_(level);
                    if (echo != null) {
                        echo.makeEcho(boss, boss.m_217043_()
                            .m_188499_() ? 1 : 2);
                        // The echo is placed with safePoint around the target rather than behind
                        // it; if no spot is found it is never added to the level.
                        Vec3 point = safePoint(echo, target, false);
                        if (point != null) {
                            echo.m_7678_(point.f_82479_,
                                point.f_82480_,
                                point.f_82481_, 0, 0);
                            level.m_7967_(echo);
                        }
                    }
                }
            }
        }
    }

    // In meta combat, teleports behind the target and strikes.
    // Returns true only when that teleport succeeds.
    public static boolean metaAmbush(NetshaEntity boss,
        LivingEntity target) {
        if (!boss.metaCombat() || boss.action() != 0
            || boss.swordAway()) {
            return false;
        }
        CompoundTag s = boss.getPersistentData();
        long now = boss.m_9236_().m_46467_();
        if (now < s.m_128454_("HiddenAmbushNext")
            || now < s.m_128454_("HiddenTeleportNext")) {
            return false;
        }
        // The 60–99 tick ambush cooldown is used up before the 70% roll, so a miss still blocks
        // retries. Success also holds off tick's gap-closing teleport for 20 ticks.
        s.m_128356_("HiddenAmbushNext", now + 60
            + boss.m_217043_().m_188503_(40));
        if (boss.m_217043_().m_188501_() >= 0.7F
            || !teleportNear(boss, target, true)) {
            return false;
        }
        s.m_128356_("HiddenTeleportNext", now + 20);
        boss.hiddenBackstrike();
        return true;
    }

    private static final String[] META_LINES =
        ExpandedDialogue.pool("meta");

    // Periodic battle lines for the targeted player in ordinary combat.
    static void ordinaryWords(NetshaEntity boss) {
        // Speaks only for an active, living, non-friendly, non-echo boss outside hidden combat,
        // and only to a ServerPlayer enemy target within 48 blocks.
        if (boss.friendly() || boss.echo()
            || boss.hiddenCombat() || !boss.active()
            || !boss.m_6084_()
            || !(boss.m_5448_() instanceof ServerPlayer p)
            || !boss.combatEnemy(p)
            || boss.m_20280_(p) > 48.0 * 48.0) {
            return;
        }
        long now = boss.m_9236_().m_46467_();
        CompoundTag data = boss.getPersistentData();
        if (now < data.m_128454_("KnightWordsNext")) return;
        // nextInt(121) makes the delay 180–300 ticks inclusive.
        data.m_128356_("KnightWordsNext", now + 180
            + boss.m_217043_().m_188503_(121));
        String[] lines = ExpandedDialogue.pool("battle");
        int index = data.m_128451_("KnightWordsCursor");
        data.m_128405_("KnightWordsCursor", index + 1);
        // floorMod keeps the index in range even if the stored cursor wraps negative, so lines
        // cycle in order.
        String text = lines[Math.floorMod(index, lines.length)];
        p.m_213846_(ModText.component("<Netsha> " + text));
        NightmareNetwork.send(p, 22, 140, 0, text);
    }

    /**
     * Sends one of three rotating effects to each battle member within 128 blocks, at most once
     * per cooldown.
     */
    private static void metaEffects(NetshaEntity boss,
        ServerLevel level, long now) {
        CompoundTag s = boss.getPersistentData();
        if (now < s.m_128454_("MetaEffectNext")) return;
        // Below half health the delay is 120–154 ticks instead of 160–194.
        boolean furious = boss.m_21223_()
            < boss.m_21233_() * 0.5F;
        s.m_128356_("MetaEffectNext", now
            + (furious ? 120 : 160)
            + boss.m_217043_().m_188503_(35));
        int cursor = s.m_128451_("MetaEffectCursor");
        s.m_128405_("MetaEffectCursor", cursor + 1);
        for (ServerPlayer p : level.m_6907_()) {
            if (!p.m_6084_()
                || !FinalDeparture.battleMember(boss, p)
                || boss.m_20280_(p) >= 128.0 * 128.0) continue;
            // Cursors 0, 3, 6… send a META_LINES entry picked by the same cursor; the other two
            // steps send untexted messages.
            if (cursor % 3 == 0) {
                NightmareNetwork.send(p, 21, 70, 0,
                    META_LINES[Math.floorMod(cursor,
                        META_LINES.length)]);
            } else if (cursor % 3 == 1) {
                NightmareNetwork.send(p, 20, 55, 1, "");
            } else {
                NightmareNetwork.send(p, 18, 35, 1, "");
            }
        }
    }

    /**
     * Brings a hidden-combat boss back into play. It first tries next to the combat-only owner or
     * the nearest eligible participant, then a stored safe origin in combat-only mode, and
     * otherwise a fixed platform.
     */
    public static void recover(NetshaEntity boss) {
        if (!(boss.m_9236_() instanceof ServerLevel level)
            || !boss.hiddenCombat()) {
            return;
        }
        boss.resetCompanionAction();
        // This candidate filter skips spectators but does not check creative mode, and the owner
        // is taken without liveness checks. combatEnemy is still checked before teleporting.
        ServerPlayer target = (boss.combatOnlyMeta()
            && boss.getPersistentData().m_128403_(
                "NetshaCombatOnlyOwner")
            ? level.m_46003_(boss.getPersistentData().m_128342_(
                "NetshaCombatOnlyOwner")) : null)
            instanceof ServerPlayer p ? p : level.m_6907_().stream()
                .filter(candidate -> candidate.m_6084_()
                    && !candidate.m_5833_()
                    && HiddenEncounter.participant(candidate))
                .filter(boss::combatEnemy)
                .min(Comparator.comparingDouble(
                    boss::m_20280_)).orElse(null);
        if (target != null && boss.combatEnemy(target)
            && teleportNear(boss, target, false)) {
            return;
        }
        if (boss.combatOnlyMeta()) {
            CompoundTag data = boss.getPersistentData();
            // MetaSafeOrigin holds a block position packed into a long; LiberatedCompanion.safe
            // turns it into a landing point or null.
            Vec3 point = data.m_128441_("MetaSafeOrigin")
                ? LiberatedCompanion.safe(level,
                    Vec3.m_82539_(BlockPos.m_122022_(
                        data.m_128454_("MetaSafeOrigin"))), boss)
                : null;
            if (point != null) {
                boss.m_6021_(point.f_82479_, point.f_82480_,
                    point.f_82481_);
                boss.m_20256_(Vec3.f_82478_);
                boss.m_183634_();
            } else {
                // With no usable point in combat-only mode, the boss's echoes are cleared and the
                // boss is removed.
                MetaBattle.clearEchoes(boss);
                boss.m_146870_();
            }
            return;
        }
        BlockPos base = new BlockPos(0, 160, 201);
        // The chunk is loaded before the block is read so the check sees the real block. The boss
        // moves onto it only if its top face is sturdy; otherwise recover leaves it where it is.
        level.m_46865_(base);
        if (level.m_8055_(base).m_60783_(
            level, base, Direction.UP)) {
            boss.m_6021_(0.5, 161, 201.5);
            boss.m_20256_(Vec3.f_82478_);
            boss.m_183634_();
        }
    }

    /**
     * Searches up to 16 directions around the target, and for each one 16 heights from 3 above to
     * 12 below its feet. It returns the first spot where the boss's box fits, or null after all
     * 256 fail.
     */
    static Vec3 safePoint(NetshaEntity boss,
        LivingEntity target, boolean behind) {
        // Uses the target's horizontal facing. When it looks nearly straight up or down the
        // flattened vector is too short, so +Z is used.
        Vec3 look = target.m_20154_()
            .m_82542_(1, 0, 1).m_82541_();
        if (look.m_82556_() < 0.1) look = new Vec3(0, 0, 1);
        for (int attempt = 0; attempt < 16; attempt++) {
            // Only the first attempt with behind set uses the angle opposite the facing, at radius
            // 3.2. Facing (0, 0, 1) gives atan2(−1, −0) = −π/2, an offset of (0, −3.2). Other
            // attempts step π/8 around the circle at radii 4, 5 and 6 in turn.
            double angle = attempt == 0 && behind
                ? Math.atan2(-look.f_82481_,
                    -look.f_82479_)
                : attempt * Math.PI / 8.0;
            double radius = behind && attempt == 0
                ? 3.2 : 4 + attempt % 3;
            double x = target.m_20185_()
                + Math.cos(angle) * radius;
            double z = target.m_20189_()
                + Math.sin(angle) * radius;
            for (int dy = 3; dy >= -12; dy--) {
                // The block under the candidate foot height must be loaded and have a sturdy top
                // face.
                BlockPos floor = BlockPos.m_274561_(
                    x, target.m_20186_() + dy - 1, z);
                Level level = boss.m_9236_();
                if (!level.m_46805_(floor)
                    || !level.m_8055_(floor).m_60783_(
                        level, floor, Direction.UP)) {
                    continue;
                }
                Vec3 point = new Vec3(x,
                    floor.m_123342_() + 1, z);
                // The boss's current box is shifted to the candidate. It must lie inside the world
                // border, collide with nothing and contain no liquid.
                AABB box = boss.m_20191_().m_82383_(
                    point.m_82546_(boss.m_20182_()));
                if (level.m_6857_()
                    .m_61935_(box)
                    && level.m_45756_(boss, box)
                    && !level.m_46855_(box)) {
                    return point;
                }
            }
        }
        return null;
    }

    private static boolean teleportNear(NetshaEntity boss,
        LivingEntity target, boolean behind) {
        // In meta combat, jumps are spaced at least 16 ticks apart, except when the boss is near
        // the bottom of the world, so recovery is not held back by the gap.
        if (boss.metaCombat()
            && boss.m_20186_() >= boss.m_9236_().m_141937_() + 8
            && boss.m_9236_().m_46467_()
                < boss.getPersistentData().m_128454_(
                    "MetaTeleportGap")) {
            return false;
        }
        Vec3 point = safePoint(boss, target, behind);
        if (point == null) return false;
        if (boss.metaCombat()) {
            // The gap is stamped only after a spot is found, so failed searches don't delay the
            // next try.
            boss.getPersistentData().m_128356_("MetaTeleportGap",
                boss.m_9236_().m_46467_() + 16);
        }
        // Dismounts first. After the move it stops pathing, motion and fall distance so the old
        // path or velocity does not carry over.
        boss.m_8127_();
        boss.m_6021_(point.f_82479_, point.f_82480_,
            point.f_82481_);
        boss.m_21573_().m_26573_();
        boss.m_20256_(Vec3.f_82478_);
        boss.m_183634_();
        Vec3 direction = target.m_20182_().m_82546_(point);
        // Yaw faces the target, with 0 meaning +Z: a target straight along +Z gives atan2(1, 0) =
        // 90°, minus 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(
            direction.f_82481_, direction.f_82479_)) - 90);
        boss.m_146922_(yaw);
        // Body and head rotation are set too so the new facing shows at once.
        boss.f_20883_ = yaw;
        boss.f_20885_ = yaw;
        ((ServerLevel) boss.m_9236_()).m_8767_(
            ParticleTypes.f_123760_, point.f_82479_,
            point.f_82480_ + 1, point.f_82481_,
            35, 0.6, 0.9, 0.6, 0.03);
        boss.m_5496_(SoundEvents.f_11852_, 1, 0.7F);
        return true;
    }
}
