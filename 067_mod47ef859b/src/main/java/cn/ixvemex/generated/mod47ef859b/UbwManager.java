/*
 * Runs a timed area ability for each player. Live casts are kept in a concurrent map of UbwState
 * records keyed by UUID, and two more maps hold game-time cooldown end points. startCast records a
 * state, freezes nearby non-player entities and notifies clients. tickServer must run every server
 * tick: it moves each state through a fixed cutscene that pins the caster, then a domain phase
 * that grants buffs and allows fireSwordBarrage, then a short collapse that starts the domain
 * cooldown. stopCast, cleanupPlayer and clearAll end casts early, releasing frozen entities and
 * restoring the caster. Sync packets carry a phase byte: 0 for start, 1 for collapse, 2 for end.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class UbwManager {
    /**
     * A cast is live from startCast until stopCast, removal in the tick loop, or clearAll, and
     * while its entry is present the same player cannot cast again.
     */
    private static final Map<UUID, UbwState> ACTIVE = new ConcurrentHashMap<>();
    // 進域冷卻結束的伺服器 game time
    private static final Map<UUID, Long> DOMAIN_COOLDOWN_END = new ConcurrentHashMap<>();
    // 萬劍齊射 — CD 44 ticks
    private static final Map<UUID, Long> BARRAGE_COOLDOWN_END = new ConcurrentHashMap<>();
    /**
     * Used only for the barrage's random aim scatter.
     */
    private static final Random RNG = new Random();

    // 凍結範圍（水平格數），以施放點為中心
    public static final double FREEZE_RADIUS = 72.0;
    public static final double DOMAIN_RADIUS = 56.0;

    private UbwManager() {}

    // 是否處於施放演出期間
    public static boolean isCastingCutscene(UUID playerId) {
        UbwState st = ACTIVE.get(playerId);
        return st != null && st.isInCutscene();
    }

    // 演出期間無敵
    public static boolean isInvincible(UUID playerId) {
        return isCastingCutscene(playerId);
    }

    public static boolean isInActiveDomain(UUID playerId) {
        UbwState st = ACTIVE.get(playerId);
        return st != null && st.isInActiveDomain();
    }

    /**
     * Returns zero when the player has no cast or is not in the domain phase.
     */
    public static int domainRemainingTicks(UUID playerId) {
        UbwState st = ACTIVE.get(playerId);
        return st != null ? st.domainRemainingTicks() : 0;
    }

    // 距離下一發無限劍製可用的剩餘 ticks（0 = 可立即使用）
    public static int cooldownRemainingTicks(ServerPlayer player) {
        long end = DOMAIN_COOLDOWN_END.getOrDefault(player.getUUID(), 0L);
        // The result is clamped at zero, so an expired end time or an absent one (default 0) reads
        // as ready.
        return (int) Math.max(0L, end - player.serverLevel().getGameTime());
    }

    /**
     * Refuses the cast if another cinematic cast is running, if this player already has a cast, or
     * if the cooldown has not ended. Otherwise it stores the caster's current position and yaw in
     * a new state, which the tick loop uses to hold the player in place, and returns true.
     */
    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        if (RhongomyniadServerHandler.isCinematicCasting(id) || ACTIVE.containsKey(id)) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // 進域冷卻檢查，剩餘秒數向上取整
        long cdEnd = DOMAIN_COOLDOWN_END.getOrDefault(id, 0L);
        if (now < cdEnd) {
            // For example, 21 ticks left gives (21 + 19) / 20 = 2 seconds, and 1 tick left gives 1
            // second.
            int rem = (int) Math.max(1, (cdEnd - now + 19) / 20);
            player.displayClientMessage(Component.literal("§6✦ 無限劍製冷卻中：" + rem + " 秒"), true);
            return false;
        }

        // 施放前先收起 Rho Aias
        if (RhoAiasManager.isActive(id)) {
            RhoAiasManager.dismiss(player, false);
        }

        Vec3 origin = player.position();
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        UbwState state = new UbwState(id, level.dimension(), origin, yaw, pitch);
        // From this point isCastingCutscene reports true, because tick is 0 and no flag is set
        // yet.
        ACTIVE.put(id, state);

        // Clears momentum, fall distance and fire so the caster enters the stationary cutscene
        // without carrying over motion or damage.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.clearFire();

        // 演出期禁止切換快捷欄
        RhongomyniadServerHandler.lockHotbarSlot(player);

        captureAndFreezeEntities(level, player, state);
        // Phase byte 0 marks the start; the end paths send 2 and beginCollapse sends 1.
        ModNetwork.sendUbwState(level, state, (byte) 0);
        return true;
    }

    // 僅在演出期間中止整個能力
    public static boolean stopCutscene(ServerPlayer player) {
        UbwState st = ACTIVE.get(player.getUUID());
        if (st != null && st.isInCutscene()) return stopCast(player);
        return false;
    }

    /**
     * Removing the entry first makes a repeat call return false and keeps the tick loop from
     * seeing this state again. Unlike the collapse path, no domain cooldown is recorded here. The
     * level is looked up by the cast's dimension, so frozen entities are released where they were
     * captured; if that level is not loaded, only the player is restored.
     */
    public static boolean stopCast(ServerPlayer player) {
        UbwState state = ACTIVE.remove(player.getUUID());
        if (state == null) return false;
        // With finished set, both phase queries return false for anything still holding this
        // state.
        state.finished = true;
        ServerLevel level = player.server.getLevel(state.dimension);
        if (level != null) {
            releaseFrozenEntities(level, state);
            ModNetwork.sendUbwState(level, state, (byte) 2);
        }
        restorePlayerAfterCutscene(player);
        // 立刻同步技能狀態給客戶端
        ModNetwork.sendEmiyaSkillState(player);
        return true;
    }

    // Shift+U：解除固有結界（收回後照常進入冷卻）
    public static boolean collapseDomain(ServerPlayer player) {
        UbwState st = ACTIVE.get(player.getUUID());
        // Rejected during the cutscene and while a collapse is under way, so the collapse
        // countdown is never restarted.
        if (st == null || st.collapsing || st.isInCutscene()) return false;
        beginCollapse(player.serverLevel(), player, st);
        player.displayClientMessage(Component.literal("§7✦ 已解除固有結界・無限劍製"), true);
        return true;
    }

    // U 繼續發動：域內萬劍齊射（CD 44 ticks）
    public static boolean fireSwordBarrage(ServerPlayer player) {
        UbwState st = ACTIVE.get(player.getUUID());
        // Allowed only after the cutscene and before collapse.
        if (st == null || !st.isInActiveDomain()) return false;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long cdEnd = BARRAGE_COOLDOWN_END.getOrDefault(player.getUUID(), 0L);
        if (now < cdEnd) return false;
        // The cooldown is stamped before any sword spawns, and a call still on cooldown changes
        // nothing. For example, firing at game time 1000 blocks the next barrage until 1044.
        BARRAGE_COOLDOWN_END.put(player.getUUID(), now + 44L);

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // 目標優先鎖定準星前最近的 LivingEntity；否則取準星方塊落點，再否則視線前方 48 格
        Vec3 targetPos = resolveBarrageTarget(level, player, eye, look, 96.0);

        // 水平前向與右向基底，用於在身後排列劍陣
        Vec3 horizFwd = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves a horizontal length below 0.01, so the code
        // falls back to +Z to keep the basis defined.
        if (horizFwd.lengthSqr() < 1.0e-4) horizFwd = new Vec3(0, 0, 1);
        else horizFwd = horizFwd.normalize();
        // A horizontal axis perpendicular to forward; for a forward of (0,0,1) it is (-1,0,0).
        Vec3 right = new Vec3(-horizFwd.z, 0.0, horizFwd.x).normalize();

        // 三層劍陣：由內而外、由低而高，逐層延遲發射；劍型循環 8 種
        int[] tierCounts = {8, 10, 10};       // 內層 → 中層 → 外層
        double[] tierSpanDeg = {146.0, 156.0, 136.0};
        double[] tierRadius = {3.25, 4.65, 6.05};
        double[] tierBaseY = {2.15, 3.7, 5.65};
        double[] tierArchY = {1.15, 1.55, 2.05};
        int[] tierBaseDelay = {5, 8, 11};    // 各層基礎延遲（ticks）
        int globalIdx = 0;
        // Spawns 8 + 10 + 10 = 28 swords; globalIdx keeps counting across tiers so the sword
        // variants keep varying.
        for (int tier = 0; tier < tierCounts.length; tier++) {
            int n = tierCounts[tier];
            double halfSpanRad = Math.toRadians(tierSpanDeg[tier] * 0.5);
            for (int k = 0; k < n; k++) {
                // u runs evenly from -1 at one edge to +1 at the other, so ang sweeps the tier's
                // whole span. For n = 8 and k = 3, u = 3/7·2 − 1 ≈ -0.14.
                double u = n <= 1 ? 0.0 : (k / (double) (n - 1)) * 2.0 - 1.0;
                double ang = u * halfSpanRad;
                // Odd-indexed swords sit 0.42 blocks further out, which staggers each row.
                double rad = tierRadius[tier] + (k % 2 == 0 ? 0.0 : 0.42);
                double sideOff = Math.sin(ang) * rad;
                // A negative backOff puts the arc behind the caster, at 58% depth, and each outer
                // tier sits further back. For example, tier 0 with k = 0 gives u = -1 and ang ≈
                // -73°, so sideOff ≈ -3.11 and backOff ≈ -0.55 − 0.85 = -1.40.
                double backOff = -Math.cos(ang) * rad * 0.58 - (0.85 + tier * 0.48);
                // crest is 1 at the centre (u = 0) and about 0.06 at the edges, so each tier
                // arches upward in the middle. The term k % 3 − 1 adds a ripple of -0.24, 0 or
                // +0.24. Tier 0 with k = 0 gives yOff ≈ 2.15 + 0.07 − 0.24 ≈ 1.98.
                double crest = Math.cos(u * Math.PI * 0.48);
                double yOff = tierBaseY[tier] + crest * tierArchY[tier] + (k % 3 - 1) * 0.24;
                Vec3 spawnPos = player.position()
                        .add(right.scale(sideOff))
                        .add(horizFwd.scale(backOff))
                        .add(0, yOff, 0);

                // 各層命中拉散：邊緣放寬、中心收束
                double scatterXZ = 1.65 + tier * 0.55 + Math.abs(u) * 0.75;
                // Each axis gets a uniform offset within ±scatter. This ranges from ±1.65
                // horizontally at the tier 0 centre to ±3.5 at the tier 2 edges.
                double scatterY = 0.95 + tier * 0.25;
                Vec3 aimPoint = targetPos.add(
                        (RNG.nextDouble() - 0.5) * 2.0 * scatterXZ,
                        (RNG.nextDouble() - 0.5) * 2.0 * scatterY,
                        (RNG.nextDouble() - 0.5) * 2.0 * scatterXZ);
                // Edge swords wait longer than centre ones, and odd-indexed swords wait one tick
                // more, so each tier fires as a wave spreading outward from the middle. Tier 0
                // with k = 0 gives round(4.5) = 5, a delay of 10 ticks; k = 3 gives round(0.64) +
                // 1 = 2, a delay of 7 ticks.
                int waveStep = (int) Math.round(Math.abs(u) * 4.5) + (k % 2);
                int delayTicks = tierBaseDelay[tier] + waveStep;
                // For example, globalIdx 9 in tier 1 gives (27 + 2) % 8 = 5.
                int variant = (globalIdx * 3 + tier * 2) % 8;

                EmiyaProjectileEntity sword = EmiyaProjectileEntity.createUbwSword(
                        level, player, spawnPos, aimPoint, delayTicks, variant, 26.0F);
                level.addFreshEntity(sword);
                globalIdx++;
            }
        }

        // Passing a null player makes each sound reach everyone near the caster, the caster
        // included.
        level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.12F);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.85F, 1.48F);
        level.playSound(null, player.blockPosition(), SoundRegistry.UBW_SWORD_IMPACT.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.45F, 1.45F);
        player.displayClientMessage(Component.literal("§6✦ 無限劍製 — §f萬劍齊射（Sword Barrage）！"), true);
        return true;
    }

    /**
     * The aim point is the centre of the nearest qualifying living entity; failing that, the block
     * hit along the look ray; failing that, a point 48 blocks ahead.
     */
    private static Vec3 resolveBarrageTarget(ServerLevel level, ServerPlayer caster, Vec3 eye, Vec3 look, double range) {
        // 優先鎖定準星方向上，直視夾角 < 約 23° 的最近 LivingEntity
        Vec3 bestEntity = null;
        double bestDist = Double.POSITIVE_INFINITY;
        // Sweeping the caster's box along the whole ray and growing it by 5 blocks bounds every
        // candidate within range; the checks below do the exact filtering.
        AABB search = caster.getBoundingBox().expandTowards(look.scale(range)).inflate(5.0);
        for (Entity e : level.getEntities(caster, search)) {
            if (!e.isAlive() || e.isSpectator() || !(e instanceof LivingEntity)) continue;
            if (e instanceof ArmorStand) continue;
            Vec3 c = e.getBoundingBox().getCenter();
            Vec3 to = c.subtract(eye);
            double d = to.length();
            // Skips entities closer than 2 blocks or beyond range.
            if (d < 2.0 || d > range) continue;
            // The dot product of two unit vectors above 0.92 keeps entities within about 23° of
            // the crosshair. This relies on look being normalized by the caller.
            if (to.scale(1.0 / d).dot(look) <= 0.92) continue;
            if (d < bestDist) {
                bestDist = d;
                bestEntity = c;
            }
        }
        if (bestEntity != null) return bestEntity;

        // With COLLIDER and Fluid.NONE, the ray passes through water and lava and stops only on
        // collidable block shapes.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (hit.getType() == HitResult.Type.BLOCK) return hit.getLocation();
        return eye.add(look.scale(48.0));
    }

    private static void beginCollapse(ServerLevel level, ServerPlayer player, UbwState state) {
        // Resetting collapseTick starts the 40-tick countdown that the tick loop finishes before
        // applying the cooldown.
        state.collapsing = true;
        state.collapseTick = 0;
        level.playSound(null, player.blockPosition(), SoundRegistry.UBW_WORLD_SHATTER.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.95F, 0.82F);
        ModNetwork.sendUbwState(level, state, (byte) 1);
    }

    /**
     * hurtMarked makes the zeroed velocity reach the client; the hotbar lock set at cast start is
     * released here.
     */
    private static void restorePlayerAfterCutscene(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        player.hurtMarked = true;
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
    }

    /**
     * Ends any cast and forgets both cooldowns, so this player's next cast starts with no
     * cooldown.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        stopCast(player);
        DOMAIN_COOLDOWN_END.remove(player.getUUID());
        BARRAGE_COOLDOWN_END.remove(player.getUUID());
    }

    /**
     * Ends every cast the same way stopCast does, restoring casters who are still online, then
     * empties all three maps without setting any cooldown.
     */
    public static void clearAll(MinecraftServer server) {
        for (UbwState st : ACTIVE.values()) {
            st.finished = true;
            ServerLevel level = server.getLevel(st.dimension);
            if (level != null) {
                releaseFrozenEntities(level, st);
                ModNetwork.sendUbwState(level, st, (byte) 2);
            }
            ServerPlayer p = server.getPlayerList().getPlayer(st.playerId);
            if (p != null) restorePlayerAfterCutscene(p);
        }
        ACTIVE.clear();
        DOMAIN_COOLDOWN_END.clear();
        BARRAGE_COOLDOWN_END.clear();
    }

    public static void tickServer(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // Each level's pass handles only the states in its own dimension, so every state advances
        // once per server tick.
        for (ServerLevel level : server.getAllLevels()) tick(level);
    }

    private static void tick(ServerLevel level) {
        // Removing through the iterator is supported on a ConcurrentHashMap view.
        java.util.Iterator<Map.Entry<UUID, UbwState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            UbwState state = it.next().getValue();
            if (!state.dimension.equals(level.dimension())) continue;
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(state.playerId);
            // If the caster is offline, dead or in another dimension, the cast ends at once with
            // no cooldown; the player is restored only if still online.
            if (player == null || !player.isAlive() || player.level() != level) {
                state.finished = true;
                releaseFrozenEntities(level, state);
                ModNetwork.sendUbwState(level, state, (byte) 2);
                if (player != null) restorePlayerAfterCutscene(player);
                it.remove();
                continue;
            }

            // While collapsing, only collapseTick advances and tick stays put. Frozen entities
            // were already released at the reveal tick, because a collapse cannot begin during the
            // cutscene.
            if (state.collapsing) {
                state.collapseTick++;
                if (state.collapseTick >= UbwState.COLLAPSE_TICKS) {
                    state.finished = true;
                    ModNetwork.sendUbwState(level, state, (byte) 2);
                    // 結界收回後才開始 30 秒 CD
                    DOMAIN_COOLDOWN_END.put(player.getUUID(), level.getGameTime() + 600L);
                    ModNetwork.sendEmiyaSkillState(player);
                    it.remove();
                }
                continue;
            }

            // tick counts processed ticks starting at 1, and the phase thresholds compare against
            // it directly.
            state.tick++;

            if (!state.cutsceneDone) {
                player.setDeltaMovement(Vec3.ZERO);
                player.fallDistance = 0.0F;
                // 演出內不准切 slot
                RhongomyniadServerHandler.enforceLockedHotbarSlot(player);
                // A squared distance above 0.04 means the caster drifted more than 0.2 blocks, so
                // a full teleport resets position and view. Otherwise only the rotations are
                // rewritten, keeping the stored yaw with a level pitch.
                if (player.position().distanceToSqr(state.origin) > 0.04) {
                    player.connection.teleport(state.origin.x, state.origin.y, state.origin.z, state.yaw, 0.0F);
                } else {
                    player.setYRot(state.yaw);
                    player.setYHeadRot(state.yaw);
                    player.setYBodyRot(state.yaw);
                    player.setXRot(0.0F);
                }

                // Entities stay pinned for ticks 1 to 715. At tick 716 the freeze is lifted once,
                // and the isEmpty check skips the release on later ticks.
                if (state.tick < UbwState.WORLD_REVEAL_TICK) {
                    maintainFrozenEntities(level, state);
                } else if (!state.frozenEntities.isEmpty()) {
                    releaseFrozenEntities(level, state);
                }

                // At tick 792 the domain phase begins and the caster regains control.
                if (state.tick >= UbwState.CUTSCENE_TICKS) {
                    state.cutsceneDone = true;
                    restorePlayerAfterCutscene(player);
                    // The blade pair only fills an empty main hand, so nothing is replaced; its
                    // overedge flag copies the caster's current state.
                    if (player.getMainHandItem().isEmpty()) {
                        ItemStack kb = new ItemStack(GeneratedMod.KANSHOU_BAKOUYA.get());
                        KanshouBakuyaItem.setOveredge(kb, EmiyaState.isOveredge(player));
                        player.getInventory().items.set(player.getInventory().selected, kb);
                        player.containerMenu.broadcastChanges();
                    }
                    player.displayClientMessage(Component.literal(
                            "§6✦ 固有結界・無限劍製展開（45 秒）！§f再按 §e[U] §f發動萬劍齊射｜§7[Shift+U] 解除"), true);
                    ModNetwork.sendEmiyaSkillState(player);
                }
                continue;
            }

            // Every 20 ticks, effects lasting 30 ticks are reapplied, so they overlap by 10 ticks
            // and never lapse. Amplifier 1 gives level II speed and strength, while regeneration
            // stays at level I. The first refresh lands at tick 800.
            if (state.tick % 20 == 0) {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, 1, true, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 30, 1, true, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 30, 0, true, false, true));
                ModNetwork.sendEmiyaSkillState(player);
            }

            // Tick 1692 is 900 ticks after the cutscene ends. Once collapsing is set, the branch
            // above takes over, so this runs once.
            if (state.tick >= UbwState.TOTAL_END_TICK) {
                beginCollapse(level, player, state);
            }
        }
    }

    /**
     * Captures every living non-player entity in a 144×144 column spanning the full build height,
     * centred on the origin. For each it records position, rotation and its own no-AI and
     * no-gravity flags, so release restores those values rather than forcing them off.
     */
    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, UbwState state) {
        // 72 格範圍內所有非玩家、活體實體立即釘死
        AABB box = new AABB(
                state.origin.x - FREEZE_RADIUS, level.getMinBuildHeight(), state.origin.z - FREEZE_RADIUS,
                state.origin.x + FREEZE_RADIUS, level.getMaxBuildHeight(), state.origin.z + FREEZE_RADIUS);
        for (Entity entity : level.getEntities(caster, box)) {
            if (entity == caster || entity instanceof Player || !entity.isAlive()) continue;
            boolean hadNoAi = false;
            // Only Mob instances have AI; other entities keep hadNoAi as false.
            if (entity instanceof Mob mob) { hadNoAi = mob.isNoAi(); mob.setNoAi(true); }
            boolean hadNoGravity = entity.isNoGravity();
            entity.setNoGravity(true);
            entity.setDeltaMovement(Vec3.ZERO);
            state.frozenEntities.put(entity.getUUID(), new IshtarVenusState.FrozenEntityData(
                    entity.position(), entity.getYRot(), entity.getXRot(), hadNoAi, hadNoGravity));
        }
    }

    /**
     * Snaps every recorded entity back to its captured pose each tick. Dead entities are dropped
     * from the record so release skips them.
     */
    private static void maintainFrozenEntities(ServerLevel level, UbwState state) {
        java.util.Iterator<Map.Entry<UUID, IshtarVenusState.FrozenEntityData>> it =
                state.frozenEntities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, IshtarVenusState.FrozenEntityData> e = it.next();
            Entity entity = level.getEntity(e.getKey());
            // Unloaded entities keep their record so the release still restores them.
            if (entity == null) continue;
            if (!entity.isAlive()) { it.remove(); continue; }
            IshtarVenusState.FrozenEntityData d = e.getValue();
            entity.setDeltaMovement(Vec3.ZERO);
            entity.setNoGravity(true);
            entity.fallDistance = 0.0F;
            // Projectiles are reset with setPos every tick; other entities are teleported only
            // after drifting more than 0.2 blocks.
            if (entity instanceof Projectile) {
                entity.setPos(d.pos.x, d.pos.y, d.pos.z);
            } else if (entity.position().distanceToSqr(d.pos) > 0.04) {
                entity.teleportTo(d.pos.x, d.pos.y, d.pos.z);
            }
            entity.setYRot(d.yRot);
            entity.setXRot(d.xRot);
        }
    }

    /**
     * Restores each recorded entity's original flags, right away if it is loaded or otherwise when
     * it next loads, then empties the map, so a repeat call does nothing.
     */
    private static void releaseFrozenEntities(ServerLevel level, UbwState state) {
        for (Map.Entry<UUID, IshtarVenusState.FrozenEntityData> e : state.frozenEntities.entrySet()) {
            IshtarVenusState.FrozenEntityData d = e.getValue();
            // Entities not currently loaded get their original flags back when they are next
            // loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, e.getKey(), d.pos, entity -> {
                if (entity instanceof Mob mob) mob.setNoAi(d.hadNoAi);
                entity.setNoGravity(d.hadNoGravity);
            });
        }
        state.frozenEntities.clear();
    }
}
