/*
 * Runs a server-side seven-layer frontal shield for each player. toggleOrDeploy puts a ShieldState
 * into ACTIVE. tickServer then steers its normal toward the player's clamped look direction each
 * tick and sweeps projectiles in front of it, while tryInterceptAttack and onExplosionDetonate
 * handle direct damage and explosions. Every hit goes through absorbDamage, which drains layers,
 * plays a sound, nudges the caster and sends a state packet. dismiss and finishAllShattered write
 * a game-time deadline into COOLDOWN_END, which toggleOrDeploy checks before allowing the next
 * deployment.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * 七重圓環（Rho Aias）服务端管理器。
 *
 * 每 tick 在盾前方取一个 AABB，一次性找出该区域内全部 Projectile，
 * 通过 (offset · normal) 判断是否位于盾前方、是否靠近盾面中心，
 * 命中的投射物直接从世界移除并扣除护盾层血量。
 * 近战/其他伤害由 tryInterceptAttack 拦截，爆炸由 onExplosionDetonate 拦截。
 */
@EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.GAME)
public final class RhoAiasManager {
    private RhoAiasManager() {}

    /** 单层护盾基础血量 */
    public static final float BASE_LAYER_HP = 18f;
    /**
     * Layer count each new shield starts with; dismiss subtracts layersRemaining from it to get
     * the number of broken layers.
     */
    public static final int MAX_LAYERS = 7;
    /** 全詠唱额外倍率 */
    public static final float FULL_CHANT_MULT = 1.25f;
    /** 环半径 */
    public static final double SHIELD_RADIUS = 2.85;

    /**
     * Mutable per-player record stored in ACTIVE and changed in place by the tick loop and the
     * event handlers. A full chant gives 18 × 1.25 = 22.5 HP per layer; otherwise each layer has
     * 18.
     */
    public static final class ShieldState {
        public final UUID playerId;
        public int layersRemaining;
        public float currentLayerHp;     // 当前层剩余血量
        public final float maxLayerHp;
        public final boolean fullChant;
        /**
         * Ticks since deployment; tickServer reapplies slowness whenever this is a multiple of 6.
         */
        public int ageTicks = 0;
        /**
         * Kept at unit length because it is set from computeClampedNormal and renormalized after
         * each lerp.
         */
        public Vec3 normal; // 实际拦截用的前方法向（已限幅）
        ShieldState(UUID id, boolean full, Vec3 n) {
            this.playerId = id;
            this.fullChant = full;
            this.maxLayerHp = BASE_LAYER_HP * (full ? FULL_CHANT_MULT : 1f);
            this.currentLayerHp = this.maxLayerHp;
            this.layersRemaining = MAX_LAYERS;
            this.normal = n;
        }
    }

    /**
     * Live shields keyed by player UUID; the ConcurrentHashMap lets tickServer remove through its
     * iterator and lets the explosion handler remove entries while looping over values.
     */
    private static final Map<UUID, ShieldState> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Absolute game time at which each player may deploy again; a missing entry reads as 0, which
     * means no cooldown.
     */
    private static final Map<UUID, Long> COOLDOWN_END = new ConcurrentHashMap<>();

    public static boolean isActive(UUID player) { return ACTIVE.containsKey(player); }

    /**
     * A past or absent deadline yields 0, never a negative count.
     */
    public static int cooldownRemainingTicks(ServerPlayer player) {
        long end = COOLDOWN_END.getOrDefault(player.getUUID(), 0L);
        return (int) Math.max(0L, end - player.serverLevel().getGameTime());
    }

    /**
     * Returns 0 when the player has no live shield.
     */
    public static int layersRemaining(UUID player) {
        ShieldState s = ACTIVE.get(player);
        return s == null ? 0 : s.layersRemaining;
    }

    // ===== 部署 / 回收 =====

    public static void toggleOrDeploy(ServerPlayer player, boolean fullChant) {
        // A second press while a shield is up retracts it through dismiss, which still starts the
        // per-layer cooldown.
        UUID id = player.getUUID();
        if (ACTIVE.containsKey(id)) {
            dismiss(player, false);
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long cdEnd = COOLDOWN_END.getOrDefault(id, 0L);
        if (now < cdEnd) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2,
            // and 20 ticks gives 1.
            int rem = (int) Math.max(1, (cdEnd - now + 19) / 20);
            player.displayClientMessage(Component.literal("§d✿ 熾天覆七重圓環冷卻中：" + rem + " 秒"), true);
            return;
        }
        // The new shield faces the clamped look direction at once, so the first tick's lerp starts
        // from the current view.
        Vec3 look = computeClampedNormal(player);
        ShieldState state = new ShieldState(id, fullChant, look);
        ACTIVE.put(id, state);

        // Kind 0 is sent only here, with a full fill fraction of 1.0.
        ModNetwork.sendRhoAiasState(level, player, (byte) 0, state.layersRemaining,
                state.currentLayerHp / state.maxLayerHp, fullChant, 0, look);
        player.displayClientMessage(Component.literal(fullChant
                        ? "§d✿ 「I am the bone of my sword... 熾天覆七重圓環（Rho Aias）！」§7（再按 [B] 收起或抵禦至全破）"
                        : "§d✿ 「熾天覆七重圓環（Rho Aias）！」§7（高速展開｜再按 [B] 收起）"),
                true);
    }

    /**
     * Removes the entry first, so a second call finds nothing and returns. The cooldown grows with
     * broken layers: outside the domain, 3 broken layers give 140 + 3 × 26 = 218 ticks; inside it
     * they give 80 + 3 × 15 = 125.
     */
    public static void dismiss(ServerPlayer player, boolean shatteredAll) {
        ShieldState state = ACTIVE.remove(player.getUUID());
        if (state == null) return;
        ServerLevel level = player.serverLevel();
        int broken = MAX_LAYERS - state.layersRemaining;
        boolean inUbw = UbwManager.isInActiveDomain(player.getUUID());
        long baseCd = inUbw ? 80 : 140;
        long cdTicks = baseCd + broken * (inUbw ? 15L : 26L);
        COOLDOWN_END.put(player.getUUID(), level.getGameTime() + cdTicks);

        // A full shatter plays louder and lower (volume 1, pitch 1) than a voluntary retraction
        // (volume 0.6, pitch 1.15).
        level.playSound(null, player.blockPosition(), SoundRegistry.RHO_AIAS_DISSIPATE.get(),
                SoundSource.PLAYERS, shatteredAll ? 1f : 0.6f, shatteredAll ? 1f : 1.15f);
        ModNetwork.sendRhoAiasState(level, player, (byte) 3, state.layersRemaining, 0f,
                state.fullChant, shatteredAll ? 1 : 0, state.normal);
        if (!shatteredAll) {
            player.displayClientMessage(Component.literal("§d✿ 已主動收起熾天覆七重圓環"), true);
        }
        ModNetwork.sendEmiyaSkillState(player);
    }

    // ===== Tick =====

    public static void tickServer(MinecraftServer server) {
        // Runs once per server tick and returns at once when no shield is live.
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, ShieldState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ShieldState> entry = it.next();
            ShieldState state = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);
            // Drops the shield without any cooldown when its owner is offline, dead or reported by
            // isCinematicCasting; a kind 3 packet is sent only if the player object still exists.
            if (player == null || !player.isAlive() || RhongomyniadServerHandler.isCinematicCasting(state.playerId)) {
                it.remove();
                if (player != null) {
                    ModNetwork.sendRhoAiasState(player.serverLevel(), player, (byte) 3, 0, 0f,
                            state.fullChant, 0, state.normal);
                }
                continue;
            }
            ServerLevel level = player.serverLevel();
            state.ageTicks++;

            // 视线法向（限幅）+ 平滑插值跟随
            Vec3 targetNorm = computeClampedNormal(player);
            // Moves 40% of the way toward the target each tick, then renormalizes because a lerp
            // between two unit vectors can be shorter than 1.
            state.normal = state.normal.lerp(targetNorm, 0.4).normalize();

            // 护盾存在时减速
            if (state.ageTicks % 6 == 0) {
                // A 10-tick slowness reapplied every 6 ticks overlaps itself, so the slowdown is
                // continuous; it is marked ambient, with particles and icon hidden.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 0, true, false, false));
            }

            // 前方 AABB 一次性扫描所有 Projectile
            interceptProjectiles(level, player, state);

            // interceptProjectiles can break the last layer, and the shield is finished here so
            // that removal goes through the iterator.
            if (state.layersRemaining <= 0) {
                it.remove();
                finishAllShattered(player, state);
            }
        }
    }

    /** 前方 AABB 拦截：命中即抹除投射物并扣护盾。 */
    private static void interceptProjectiles(ServerLevel level, ServerPlayer caster, ShieldState state) {
        // The anchor sits 1.25 above the feet, and the box is a 7.5-wide cube centred 1.85 along
        // the normal. The box is only a coarse pre-filter before the exact along and radial tests.
        Vec3 anchor = caster.position().add(0, 1.25, 0);
        Vec3 frontCenter = anchor.add(state.normal.scale(1.85));
        AABB box = new AABB(frontCenter, frontCenter).inflate(3.75);
        for (Entity e : level.getEntities(caster, box)) {
            if (!e.isAlive()) continue;
            if (!(e instanceof Projectile proj)) continue;
            // Projectiles owned by the caster pass through.
            if (caster.equals(proj.getOwner())) continue;

            Vec3 toProj = proj.position().subtract(anchor);
            // along is the signed distance in front of the plane through the anchor; radial is the
            // offset within that plane.
            double along = toProj.dot(state.normal);
            // 在盾前方的有效窗口 [0.35, 3.4]
            if (along < 0.35 || along > 3.4) continue;

            Vec3 radial = toProj.subtract(state.normal.scale(along));
            // Accepts projectiles within 3.2 of the shield axis, comparing squared lengths.
            if (radial.lengthSqr() > 3.2 * 3.2) continue;

            // 命中：根据投射物速度估算伤害（4.0 ~ 16.0 范围内）
            double speed = proj.getDeltaMovement().length();
            // Speed in blocks per tick times 4.5, then clamped: 1.5 gives 6.75, 0.5 rises to 4,
            // and 5 caps at 16.
            float projDmg = (float) Mth.clamp(speed * 4.5, 4.0, 16.0);
            proj.discard();
            // Projectile hits never cascade, so one projectile breaks at most one layer.
            absorbDamage(level, caster, state, projDmg, /*allowCascade*/false);
            // Stops once the last layer breaks; any other projectiles in the box are left alone
            // this tick.
            if (state.layersRemaining <= 0) return;
        }
    }

    // ===== 攻击拦截 =====

    public static boolean tryInterceptAttack(ServerPlayer player, DamageSource source, float amount) {
        // Returns true when the shield took the hit, and false when there is no live shield or the
        // source lies outside the front cone.
        ShieldState state = ACTIVE.get(player.getUUID());
        if (state == null || state.layersRemaining <= 0) return false;

        Vec3 anchor = player.position().add(0, 1.25, 0);
        Vec3 srcPos = source.getSourcePosition();
        // Falls back to the attacker's box centre when the source has no position; if neither
        // exists, direction is not checked and the hit is absorbed.
        if (srcPos == null && source.getEntity() != null) srcPos = source.getEntity().getBoundingBox().getCenter();
        if (srcPos != null) {
            Vec3 toSrc = srcPos.subtract(anchor);
            // Skips the angle test when the source sits on the anchor, where normalizing is
            // undefined.
            if (toSrc.lengthSqr() > 0.0001) {
                double dot = toSrc.normalize().dot(state.normal);
                // 来源不在盾前方时不拦截（爆炸除外）
                if (dot < 0.28 && !source.is(DamageTypeTags.IS_EXPLOSION)) return false;
            }
        }

        boolean isProjectile = source.is(DamageTypeTags.IS_PROJECTILE);
        // Projectile damage is halved and other damage cut by a fifth, with a floor of 2. A
        // 10-damage arrow costs 5, a 10-damage melee hit costs 8, and a 2-damage hit costs 2
        // rather than 1.6.
        float effective = isProjectile ? amount * 0.5f : amount * 0.8f;
        // Only hits of 60 or more can break several layers in one call.
        boolean allowCascade = amount >= 60f;
        absorbDamage(player.serverLevel(), player, state, Math.max(2f, effective), allowCascade);
        // Removes by key here because no iterator is involved.
        if (state.layersRemaining <= 0) {
            ACTIVE.remove(player.getUUID());
            finishAllShattered(player, state);
        }
        return true;
    }

    // ===== 爆炸拦截 =====

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (ACTIVE.isEmpty()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Vec3 expPos = event.getExplosion().center();
        for (ShieldState state : ACTIVE.values()) {
            ServerPlayer caster = level.getServer().getPlayerList().getPlayer(state.playerId);
            if (caster == null || caster.level() != level) continue;
            Vec3 anchor = caster.position().add(0, 1.25, 0);
            double dist = anchor.distanceTo(expPos);
            // Only shields within 20 blocks of the blast, with the blast at a normalized dot of
            // 0.25 or more in front, react; each such shield is charged separately.
            if (dist > 20.0) continue;
            Vec3 toExp = expPos.subtract(anchor);
            if (toExp.lengthSqr() <= 0.0001) continue;
            double dot = toExp.normalize().dot(state.normal);
            if (dot < 0.25) continue;
            // 施法者本人及盾后近距离的实体不受此次爆炸影响
            event.getAffectedEntities().removeIf(ent -> {
                if (ent == caster) return true;
                Vec3 rel = ent.position().subtract(anchor);
                return rel.lengthSqr() < 16.0 && rel.dot(state.normal) < 0.8;
            });
            // Every qualifying blast costs a flat 14 regardless of its size, and it never
            // cascades.
            absorbDamage(level, caster, state, 14f, false);
            if (state.layersRemaining <= 0) {
                ACTIVE.remove(caster.getUUID());
                finishAllShattered(caster, state);
            }
        }
    }

    // ===== 扣护盾：逐层计算 + 通知（HIT/CRACK）=====

    private static void absorbDamage(ServerLevel level, ServerPlayer caster,
                                     ShieldState state, float damage, boolean allowCascade) {
        // Damage equal to or above the current layer's HP breaks that layer. The surplus carries
        // into the next layer only when allowCascade is true and is dropped otherwise. With 18-HP
        // layers and 30 damage, no cascade breaks one layer and leaves the next at 18; with
        // cascade, the next drops to 6.
        int layersBrokenNow = 0;
        float remaining = damage;
        while (remaining > 0f && state.layersRemaining > 0) {
            if (remaining < state.currentLayerHp) {
                state.currentLayerHp -= remaining;
                remaining = 0f;
            } else {
                remaining -= state.currentLayerHp;
                state.layersRemaining--;
                layersBrokenNow++;
                // After the last layer breaks, HP is set to 0 rather than max, so later fill
                // fractions read 0.
                state.currentLayerHp = state.layersRemaining > 0 ? state.maxLayerHp : 0f;
                if (!allowCascade) break;
            }
        }

        // When no layer broke, this plays the impact sound and sends a kind 1 packet with the new
        // fill fraction.
        if (layersBrokenNow == 0) {
            level.playSound(null, caster.blockPosition(), SoundRegistry.RHO_AIAS_IMPACT.get(),
                    SoundSource.PLAYERS, 0.88f, 0.96f + level.random.nextFloat() * 0.14f);
            ModNetwork.sendRhoAiasState(level, caster, (byte) 1, state.layersRemaining,
                    state.currentLayerHp / state.maxLayerHp, state.fullChant, 0, state.normal);
        } else {
            // Pitch rises with total broken layers: with 5 layers left it is 0.95 + 2 × 0.04 =
            // 1.03.
            float pitch = 0.95f + (MAX_LAYERS - state.layersRemaining) * 0.04f;
            level.playSound(null, caster.blockPosition(),
                    layersBrokenNow >= 2 ? SoundRegistry.RHO_AIAS_SHATTER_CASCADE.get() : SoundRegistry.RHO_AIAS_CRACK.get(),
                    SoundSource.PLAYERS, 1.05f, pitch);
            // Pushes the caster against the normal, scaled by at most two broken layers, with a
            // fixed small lift. hurtMarked makes the server send the new motion to the client.
            Vec3 push = state.normal.scale(-0.18 * Math.min(2, layersBrokenNow));
            caster.setDeltaMovement(caster.getDeltaMovement().add(push.x, 0.04, push.z));
            caster.hurtMarked = true;
            // Backlash applies only at two layers or fewer and above 2 health. It costs 3 on the
            // final break and 1 otherwise, and never drops health below 1.
            if (state.layersRemaining <= 2 && caster.getHealth() > 2f) {
                float backlash = state.layersRemaining == 0 ? 3.0f : 1.0f;
                caster.setHealth(Math.max(1f, caster.getHealth() - backlash));
            }
            ModNetwork.sendRhoAiasState(level, caster, (byte) 2, state.layersRemaining,
                    state.layersRemaining > 0 ? state.currentLayerHp / state.maxLayerHp : 0f,
                    state.fullChant, layersBrokenNow, state.normal);
        }
        ModNetwork.sendEmiyaSkillState(caster);
    }

    /**
     * Sets a longer cooldown than dismiss (340 ticks, or 200 in the domain) and adds slowness II
     * and mining fatigue. Callers remove the state from ACTIVE before calling this.
     */
    private static void finishAllShattered(ServerPlayer player, ShieldState state) {
        ServerLevel level = player.serverLevel();
        boolean inUbw = UbwManager.isInActiveDomain(player.getUUID());
        long cdTicks = inUbw ? 200L : 340;
        COOLDOWN_END.put(player.getUUID(), level.getGameTime() + cdTicks);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 30, 0, true, false, true));
        level.playSound(null, player.blockPosition(), SoundRegistry.RHO_AIAS_DISSIPATE.get(),
                SoundSource.PLAYERS, 1f, 0.95f);
        ModNetwork.sendRhoAiasState(level, player, (byte) 3, 0, 0f,
                state.fullChant, 1, state.normal);
        player.displayClientMessage(Component.literal("§c✿ 熾天覆七重圓環全瓣破碎！"), true);
        ModNetwork.sendEmiyaSkillState(player);
    }

    // ===== 工具 =====

    private static Vec3 computeClampedNormal(ServerPlayer player) {
        // Clamps pitch to ±55° so the shield never faces straight up or down. Yaw 0 with pitch 0
        // gives (0, 0, 1), yaw 90 gives (-1, 0, 0), and looking straight down gives y ≈ -0.82.
        float pitch = Mth.clamp(player.getXRot(), -55f, 55f);
        float yaw = player.getYRot();
        float pitchRad = pitch * Mth.DEG_TO_RAD;
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yawRad), sinYaw = Mth.sin(yawRad);
        float cosPitch = Mth.cos(pitchRad), sinPitch = Mth.sin(pitchRad);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
    }

    /**
     * Clears the cooldown as well, so the next deploy is not blocked; a packet is sent only if a
     * shield was live.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        ShieldState s = ACTIVE.remove(player.getUUID());
        COOLDOWN_END.remove(player.getUUID());
        if (s != null) {
            ModNetwork.sendRhoAiasState(player.serverLevel(), player, (byte) 3, 0, 0f, s.fullChant, 0, s.normal);
        }
    }

    /**
     * Wipes all shields and cooldowns without sending any packets.
     */
    public static void clearAll(MinecraftServer server) {
        ACTIVE.clear();
        COOLDOWN_END.clear();
    }
}
