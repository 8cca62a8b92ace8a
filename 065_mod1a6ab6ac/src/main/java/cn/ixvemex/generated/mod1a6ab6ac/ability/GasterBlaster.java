/*
 * Handles casting and mode cycling for the blaster ability. cast checks the knife in inventory,
 * the player's level and stage from GasterSystem, the mode limit and the cooldown. It then records
 * the cooldown, applies weakness on quick repeat casts and takes a health cost. Finally it picks a
 * target and summons GasterBlasterEntity instances laid out by mode. Per-player state lives in
 * three static UUID-keyed collections that forget clears.
 */
package cn.ixvemex.generated.mod1a6ab6ac.ability;

import cn.ixvemex.generated.mod1a6ab6ac.entity.GasterBlasterEntity;
import cn.ixvemex.generated.mod1a6ab6ac.event.GasterSystem;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GasterBlaster {

    private static final String MSG = "message.mod_1a6ab6ac.";

    /**
     * Game time at which the player may cast again; a missing entry means ready.
     */
    private static final Map<UUID, Long> READY_AT = new ConcurrentHashMap<>();
    /** 玩家上次施放时刻：30 秒内再次施放（连放）会附虚弱。 */
    private static final Map<UUID, Long> LAST_CAST = new ConcurrentHashMap<>();
    /** 本次会话中施放过的玩家。 */
    private static final Set<UUID> KNOWN = ConcurrentHashMap.newKeySet();

    private GasterBlaster() {}

    /** 清理玩家的会话缓存。 */
    public static void forget(UUID player) {
        READY_AT.remove(player);
        LAST_CAST.remove(player);
        KNOWN.remove(player);
    }

    /** 距下次可用的剩余 tick（0 表示就绪）。 */
    public static long cooldownLeft(ServerPlayer player) {
        Long ready = READY_AT.get(player.getUUID());
        if (ready == null) {
            return 0L;
        }
        long now = player.serverLevel().getGameTime();
        // Clamped so an elapsed cooldown reports 0 rather than a negative value.
        return Math.max(0L, ready - now);
    }

    /** 按当前模式施放一轮 Gaster Blaster。 */
    public static void cast(ServerPlayer player) {
        if (!RealKnifeItem.isInInventory(player)) {
            message(player, MSG + "gaster_need_hand");
            return;
        }
        int lv = GasterSystem.levelOf(player);
        if (lv < 1) {
            message(player, MSG + "gaster_locked");
            return;
        }
        int stage = GasterSystem.stageOf(lv);
        int mode = GasterSystem.modeOf(player);
        // The stored mode can exceed what the current stage allows; the message passes the level
        // needed for that mode.
        if (mode > GasterSystem.maxMode(stage)) {
            message(player, MSG + "gaster_mode_locked", GasterSystem.minLevelForMode(mode));
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long ready = READY_AT.get(player.getUUID());
        if (ready != null && now < ready) {
            // Remaining ticks rounded up to seconds, e.g. 21 ticks gives (21 + 19) / 20 = 2.
            message(player, MSG + "gaster_cooldown", (ready - now + 19) / 20);
            return;
        }

        KNOWN.add(player.getUUID());
        int baseCooldown;
        // Cooldowns in ticks: modes 0 and 1 take 360 (18 s), 2 takes 460, 3 takes 560, and any
        // other mode 220.
        switch (mode) {
            case 0, 1 -> baseCooldown = 360;
            case 2 -> baseCooldown = 460;
            case 3 -> baseCooldown = 560;
            default -> baseCooldown = 220;
        }
        int cooldownTicks = baseCooldown;
        // Release mode halves the cooldown, e.g. 360 becomes 180 ticks.
        if (ReleaseMode.isOn(player)) {
            cooldownTicks /= 2;
        }
        // The cooldown is stored before the health cost and the summons.
        READY_AT.put(player.getUUID(), now + cooldownTicks);

        // 30 秒内再次施放 → 虚弱
        Long last = LAST_CAST.get(player.getUUID());
        // 600 ticks is 30 seconds; the weakness lasts 120 ticks at amplifier 0, with ambient set
        // and particles hidden.
        if (last != null && now - last < 600) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, true, false));
            message(player, MSG + "gaster_spend");
        }
        // Updated on every cast, so each cast within 30 s of the previous one is penalised.
        LAST_CAST.put(player.getUUID(), now);

        // 施放即消耗生命（创造/观察者免疫）
        if (!player.isCreative() && !player.isSpectator()) {
            // Cost grows with stage, e.g. stage 2 costs 2.0 health.
            player.hurt(level.damageSources().magic(), 1.0f + stage * 0.5f);
        }

        // May be null; blasters are then summoned with no target, and mode 3 never uses it.
        LivingEntity target = findTarget(player, level);
        Vec3 look = player.getLookAngle();
        Vec3 base = player.getEyePosition().add(0, 0.55, 0);
        // Spawn base sits 0.55 above eye level and 1.5 blocks behind along the look direction.
        Vec3 back = base.subtract(look.scale(1.5));
        // 多门炮沿身侧横向展开，免得挤叠
        Vec3 side = new Vec3(-look.z, 0, look.x).normalize();

        // 模式 → (类型, 数量)
        int kind;
        // Mode 0 and unknown modes fire 1 + min(2, stage) blasters: 1 at stage 0, 3 from stage 2
        // up.
        int count;
        switch (mode) {
            case 1 -> {
                kind = 1;
                count = stage >= 2 ? 2 : 1;
            }
            case 2 -> {
                kind = 2;
                count = 1;
            }
            case 3 -> {
                kind = 3;
                count = 5;
            }
            case 4 -> {
                kind = 4;
                count = 1;
            }
            default -> {
                kind = 0;
                count = 1 + Math.min(2, stage);
            }
        }
        if (mode == 3) {
            // 环绕玩家展开，朝外瞄准，错峰出光
            for (int i = 0; i < count; i++) {
                // Five blasters sit 72 degrees apart on a 3-block ring, 1.9 above the feet, with
                // delays 0, 5, 10, 15 and 20 ticks.
                double angle = (double) i / count * Math.PI * 2;
                Vec3 pos = player.position().add(Math.cos(angle) * 3.0, 1.9, Math.sin(angle) * 3.0);
                GasterBlasterEntity blaster = GasterBlasterEntity.summon(level, player, pos, null, kind, stage, i * 5);
                if (blaster != null) {
                    // Each ring blaster aims at a point 10 blocks out along its own radial
                    // direction.
                    blaster.aimTo(pos.add(pos.subtract(player.position()).normalize().scale(10.0)));
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                // Offsets are centred on the base, e.g. count 3 gives -1.15, 0 and 1.15; odd
                // indices sit 0.55 higher.
                double offset = (i - (count - 1) / 2.0) * 1.15;
                Vec3 pos = back.add(side.scale(offset)).add(0, (i % 2) * 0.55, 0);
                GasterBlasterEntity.summon(level, player, pos, target, kind, stage, i * 3);
            }
            // 模式 4：两侧再各召唤一门
            if (mode == 4) {
                for (int i = 0; i < 2; i++) {
                    // The two flank blasters use kind 0 at ±2.4 sideways, with delays 10 and 14
                    // ticks.
                    Vec3 pos = back.add(side.scale(i == 0 ? -2.4 : 2.4)).add(0, 0.35, 0);
                    GasterBlasterEntity.summon(level, player, pos, target, 0, stage, 10 + i * 4);
                }
            }
        }

        level.playSound(null, player, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.2f, 0.7f);
        // The reported count excludes the two mode-4 flank blasters.
        message(player, MSG + "gaster_cast",
                Component.translatable(GasterSystem.modeNameKey(mode)).getString(), count);
        GasterSystem.sync(player);
    }

    /** 循环切换 Gaster Blaster 模式（仅限已解锁的）。 */
    public static void cycleMode(ServerPlayer player) {
        if (!RealKnifeItem.isInInventory(player)) {
            message(player, MSG + "gaster_need_hand");
            return;
        }
        int lv = GasterSystem.levelOf(player);
        if (lv < 1) {
            message(player, MSG + "gaster_locked");
            return;
        }
        int max = GasterSystem.maxMode(GasterSystem.stageOf(lv));
        // Wraps through 0..max, e.g. max 2 steps 0, 1, 2, 0; a stored mode above max also wraps,
        // so 3 with max 1 becomes 0.
        int next = (GasterSystem.modeOf(player) + 1) % (max + 1);
        GasterSystem.setMode(player, next);
        player.displayClientMessage(Component.translatable(MSG + "gaster_mode_switch",
                        Component.translatable(GasterSystem.modeNameKey(next))
                                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .withStyle(ChatFormatting.GOLD), true);
        GasterSystem.sync(player);
    }

    @Nullable
    private static LivingEntity findTarget(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Scan box runs from the eye to 34 blocks along the look vector, inflated by 3 on every
        // side.
        AABB scan = new AABB(eye, eye.add(look.scale(34))).inflate(3.0);
        LivingEntity best = null;
        double bestT = 34;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, scan,
                e -> !(e instanceof Player) && e.isAlive())) {
            Vec3 to = victim.getEyePosition().subtract(eye);
            // t is the distance along the look ray; targets behind, within 0.5, or farther than
            // the current best are skipped, so the nearest hit along the ray wins.
            double t = to.dot(look);
            if (t < 0.5 || t > bestT) {
                continue;
            }
            double perp = to.subtract(look.scale(t)).length();
            // Perpendicular distance from the ray must be under 1.6 plus the victim's width, e.g.
            // 2.2 for width 0.6.
            if (perp < 1.6 + victim.getBbWidth()) {
                best = victim;
                bestT = t;
            }
        }
        if (best != null) {
            return best;
        }
        // Fallback picks the closest living non-player within a 16-block inflated box, or null if
        // none.
        return level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(16.0),
                        e -> !(e instanceof Player) && e.isAlive()).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
                .orElse(null);
    }

    private static void message(ServerPlayer player, String key, Object... args) {
        // The true flag sends the message to the action bar.
        player.displayClientMessage(Component.translatable(key, args)
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
    }
}
