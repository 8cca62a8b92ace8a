/*
 * Tracks a mana pool for each player on the server. The current value is a float in the player's
 * persisted flag tag, while the cap is recomputed on each call from dragon status, erosion,
 * essence gear and the main-hand greatsword. A post-tick handler regenerates mana for holders and
 * then calls syncIfNeeded, which sends a payload only when the rounded value or cap changed or the
 * keepalive interval ran out. LAST_SENT, keyed by player UUID, is the only in-memory state: forget
 * drops an entry, and setAndSync clears one to force a send.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 「灵魄」魔力。
 * <p>
 * 持有者（末影龙、essence 装备、手持渊锋巨剑，或经 {@link #registerGrantor} 注册的额外判定）拥有魔力上限，
 * 每 tick 自然恢复；数值经 {@link EschatonManaPayload} 同步到客户端。
 * <ul>
 *   <li>末影龙基础上限 100；侵蚀激活再 +200；手持巨剑再 +100；另加装备加成。</li>
 *   <li>基础再生 0.05/tick（1/秒），按装备加成放大，神降期间再 ×1.15。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "eschaton_dragon")
public final class EschatonMana {
    /** 末影龙魔力上限。 */
    public static final float BASE_MAX = 100F;

    /** 侵蚀激活时的额外上限。 */
    private static final float FLOW_MAX_BONUS = 200F;

    /** 手持渊锋巨剑的额外上限。 */
    private static final float GREATSWORD_MAX_BONUS = 100F;

    /** 魔力绝对上限。 */
    public static final float ABSOLUTE_MAX = 1000F;

    /** 基础再生（点/tick，等同 1/秒）。 */
    private static final float REGEN_PER_TICK = 0.05F;

    /** 变化检测兜底心跳（约 2 秒）。 */
    private static final int KEEPALIVE_TICKS = 40;

    /** 持久化键（写入玩家持久数据）。 */
    private static final String KEY = "eschaton_mana";

    /** 额外授予判定。 */
    private static final List<Predicate<Player>> GRANTORS = new ArrayList<>();

    /** 上次推送给该玩家的魔力快照。 */
    private record Synced(int shown, int shownMax, long tick) {}

    /**
     * Not persisted; a player with no entry is sent a packet on the next sync check.
     */
    private static final Map<UUID, Synced> LAST_SENT = new HashMap<>();

    private EschatonMana() {
    }

    /** 注册额外魔力授予判定。 */
    public static void registerGrantor(Predicate<Player> grantor) {
        // Grantors only make a player a holder and add nothing to getMax, so a player who
        // qualifies only through a grantor has a cap of 0.
        GRANTORS.add(grantor);
    }

    /** 玩家是否持有魔力。 */
    public static boolean hasEssence(Player player) {
        if (player == null) {
            return false;
        }
        // The first matching source returns true; registered grantors are tested last, in
        // registration order.
        if (EschatonPassives.isEschatonDragon(player)) {
            return true;
        }
        if (EschatonGear.essenceGear(player).grants()) {
            return true;
        }
        if (holdsGreatsword(player)) {
            return true;
        }
        for (Predicate<Player> grantor : GRANTORS) {
            if (grantor.test(player)) {
                return true;
            }
        }
        return false;
    }

    /** 玩家当前魔力上限。 */
    public static float getMax(Player player) {
        if (player == null) {
            return 0F;
        }
        // Sources add up: a dragon with erosion active, holding the greatsword, gets 100 + 200 +
        // 100 = 400 plus the gear bonus.
        float max = 0F;
        if (EschatonPassives.isEschatonDragon(player)) {
            max += BASE_MAX;
        }
        if (EschatonPassives.isFlowActive(player)) {
            max += FLOW_MAX_BONUS;
        }
        max += EschatonGear.essenceGear(player).max();
        if (holdsGreatsword(player)) {
            max += GREATSWORD_MAX_BONUS;
        }
        return max;
    }

    private static boolean holdsGreatsword(Player player) {
        return player != null && player.getMainHandItem().is(GeneratedMod.ABYSSAL_GREATSWORD.get());
    }

    /** 当前点数，按当前上限钳制。 */
    public static float get(Player player) {
        CompoundTag tag = EschatonCurses.persistedFlagsOrNull(player);
        // A player with no stored value counts as full, so the first read returns the current cap.
        if (tag == null || !tag.contains(KEY)) {
            // 无存档键：视作满魔力。
            return getMax(player);
        }
        // Clamping on read keeps the result inside the cap after it shrinks: 350 stored under a
        // cap of 100 reads as 100, while the tag keeps 350 until the next set.
        return Mth.clamp(tag.getFloat(KEY), 0F, getMax(player));
    }

    /** 设置点数（钳制到[0, 当前上限]，不带同步）。 */
    public static void set(Player player, float value) {
        CompoundTag tag = EschatonCurses.persistedFlags(player);
        // The value is clamped at write time, so anything above the current cap is lost.
        tag.putFloat(KEY, Mth.clamp(value, 0F, getMax(player)));
    }

    /** 仅服务端：设置点数并立即同步一次。 */
    public static void setAndSync(ServerPlayer player, float value) {
        set(player, value);
        // Dropping the snapshot makes syncIfNeeded treat the player as never synced, so a packet
        // goes out now even if the rounded numbers match.
        LAST_SENT.remove(player.getUUID());
        syncIfNeeded(player);
    }

    /** 清理玩家的同步快照。 */
    public static void forget(UUID uuid) {
        if (uuid != null) {
            LAST_SENT.remove(uuid);
        }
    }

    /**
     * 每 tick：持有者自然回蓝，之后按变化推送魔力 HUD，漏帧靠心跳兜底。
     */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Only server players regenerate and sync; client copies of the event are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (hasEssence(player)) {
            float max = getMax(player);
            float current = get(player);
            // Regen runs only below the cap, and Math.min stops it from overshooting.
            if (current < max) {
                // 装备 essence 再生加成。
                float regen = REGEN_PER_TICK * (1.0F + EschatonGear.essenceGear(player).regenBonus());
                // 神降期间魔力再生 ×1.15。
                if (DivineDescent.isActive(player)) {
                    regen *= 1.15F;
                }
                set(player, Math.min(max, current + regen));
            }
        }
        // Runs for every server player, holder or not, so a player who stops being a holder is
        // sent 0/0, which hides the client bar.
        syncIfNeeded(player);
    }

    private static void syncIfNeeded(ServerPlayer player) {
        long now = player.level().getGameTime();
        boolean granted = hasEssence(player);
        // Non-holders report 0 for both value and cap.
        float value = granted ? get(player) : 0F;
        float max = granted ? getMax(player) : 0F;
        // Change detection compares rounded numbers: going from 41.2 to 41.4 sends nothing until
        // the 40-tick keepalive runs out.
        int shown = Math.round(value);
        int shownMax = Math.round(max);
        Synced last = LAST_SENT.get(player.getUUID());
        if (last != null && last.shown() == shown && last.shownMax() == shownMax
                && now - last.tick() < KEEPALIVE_TICKS) {
            return;
        }
        LAST_SENT.put(player.getUUID(), new Synced(shown, shownMax, now));
        // The payload carries the unrounded floats, although change detection used the rounded
        // values.
        PacketDistributor.sendToPlayer(player, new EschatonManaPayload(value, max));
    }
}
