/*
 * Tracks a per-player experience score in persistent data, with the level derived as
 * floor(sqrt(exp)) and grouped into four stages by level. KillCounter calls onKill, which feeds
 * addExp; when the level rises, announceLevelUp shows a title and then calls sync to push level,
 * stage, mode, Karma stacks and cooldown to the client. The subscribed handlers scale rewards with
 * level: a crit chance on damage to non-players, a chance to duplicate drops, and Karma build-up
 * every few seconds from Lv13. The tick, login and respawn handlers also resync, and logout clears
 * GasterBlaster state for the player.
 */
package cn.ixvemex.generated.mod1a6ab6ac.event;

import cn.ixvemex.generated.mod1a6ab6ac.ability.GasterBlaster;
import cn.ixvemex.generated.mod1a6ab6ac.effect.KarmaEffect;
import cn.ixvemex.generated.mod1a6ab6ac.effect.ModEffects;
import cn.ixvemex.generated.mod1a6ab6ac.network.GasterSyncPayload;
import cn.ixvemex.generated.mod1a6ab6ac.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * W.D. Gaster 系统：击杀怪物获得经验，等级 = floor(sqrt(exp))。
 * 阶段分界：Lv1 / Lv6 / Lv13 / Lv20。
 * 经验与模式存于玩家 PersistentData。
 */
public final class GasterSystem {

    /**
     * Prefix for translation keys; each message name is appended to it.
     */
    private static final String MSG = "message.mod_1a6ab6ac.";
    private static final String TAG_EXP = "gb_exp";
    private static final String TAG_MODE = "gb_mode";

    /** 各阶段的最低等级。 */
    public static final int[] STAGE_MIN_LV = {1, 6, 13, 20};

    private GasterSystem() { }

    // ---- 存档 ----

    public static int expOf(Player player) {
        return player.getPersistentData().getInt(TAG_EXP);
    }

    public static void setExp(Player player, int exp) {
        // Clamps to 0..100000, so 100005 is stored as 100000 and -3 as 0; the highest reachable
        // level is floor(sqrt(100000)) = 316.
        player.getPersistentData().putInt(TAG_EXP, Math.max(0, Math.min(100_000, exp)));
    }

    /** 等级公式：floor(sqrt(exp))，100级需要 exp>=10000；经验上限 100000。 */
    public static int levelOf(int exp) {
        // For example, exp 50 gives sqrt 7.07, which becomes level 7; negative input is treated as
        // 0.
        return (int) Math.floor(Math.sqrt(Math.max(0, exp)));
    }

    /** 达到该等级所需的最少经验。 */
    public static int expForLevel(int lv) {
        // The inverse of levelOf at each boundary: level 6 needs 36 exp.
        return lv * lv;
    }

    public static int levelOf(Player player) {
        return levelOf(expOf(player));
    }

    /** 0=Lv1+ 1=Lv6+ 2=Lv13+ 3=Lv20+；未激活(<Lv1)返回 -1。 */
    public static int stageOf(int lv) {
        // Checked from the highest threshold down: Lv13 gives 2, Lv5 gives 0, and Lv0 gives -1.
        if (lv >= 20) return 3;
        if (lv >= 13) return 2;
        if (lv >= 6) return 1;
        return lv >= 1 ? 0 : -1;
    }

    public static int stageOf(Player player) {
        return stageOf(levelOf(player));
    }

    public static String stageNameKey(int stage) {
        // A negative stage is clamped to 0, so an inactive player (-1) shares the stage-0 key.
        return "gaster.mod_1a6ab6ac.stage." + Math.max(0, stage);
    }

    // ---- 模式 ----

    /** 该模式对应的最低等级。 */
    public static int minLevelForMode(int mode) {
        // These thresholds match STAGE_MIN_LV; mode 0 and any unknown mode need only Lv1.
        return switch (mode) {
            case 1 -> 6;
            case 2, 3 -> 13;
            case 4 -> 20;
            default -> 1;
        };
    }

    public static String modeNameKey(int mode) {
        return "gaster.mod_1a6ab6ac.mode." + mode;
    }

    /** 该阶段可用的最大模式编号。 */
    public static int maxMode(int stage) {
        // Stage 0 and the inactive stage -1 both allow only mode 0.
        return switch (stage) {
            case 1 -> 1;
            case 2 -> 3;
            case 3 -> 4;
            default -> 0;
        };
    }

    public static int modeOf(Player player) {
        // A missing tag reads as 0, so new players start in mode 0.
        return player.getPersistentData().getInt(TAG_MODE);
    }

    public static void setMode(Player player, int mode) {
        // The value is stored as given, with no range check against maxMode.
        player.getPersistentData().putInt(TAG_MODE, mode);
    }

    // ---- 经验获取：击杀怪物 ----

    public static void onKill(ServerPlayer player, LivingEntity victim) {
        // A victim with 20 or more max health gives 3 exp and a weaker one gives 1; the four boss
        // types below override this to 15.
        int gain = victim.getMaxHealth() >= 20f ? 3 : 1;
        EntityType<?> type = victim.getType();
        if (type == EntityType.WITHER || type == EntityType.ENDER_DRAGON
                || type == EntityType.WARDEN || type == EntityType.ELDER_GUARDIAN) {
            gain = 15;
        }
        addExp(player, gain);
    }

    private static void addExp(ServerPlayer player, int amount) {
        // The level is compared before and after the change. A single gain can skip several levels
        // and still produce one announcement, and once exp reaches the cap no further level-up
        // fires.
        int before = levelOf(player);
        setExp(player, expOf(player) + amount);
        int after = levelOf(player);
        if (after > before) {
            announceLevelUp(player, before, after);
        }
    }

    private static void announceLevelUp(ServerPlayer player, int from, int to) {
        int stageBefore = stageOf(from);
        int stageNow = stageOf(to);
        // Title timings are in ticks: 5 to fade in, 40 to stay, 10 to fade out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable(MSG + "gaster_lv_title", to)
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable(MSG + "gaster_lv_sub",
                        Component.translatable(stageNameKey(stageNow))).withStyle(ChatFormatting.GRAY)));
        // 进入新阶段时额外在聊天栏提示。
        if (stageNow > stageBefore && stageNow >= 0) {
            player.displayClientMessage(Component.translatable(MSG + "gaster_stage_up",
                    Component.translatable(stageNameKey(stageNow)))
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        }
        // The sync is sent right away so the client sees the new level without waiting for the
        // next 40-tick periodic sync.
        sync(player);
    }

    // ---- 同步给客户端（等级/阶段/模式/Karma 层数/冷却秒数）----

    public static void sync(ServerPlayer player) {
        // The stage is clamped to 0 for the client. The cooldown is converted from ticks to
        // seconds and rounded up, so 21 ticks shows as 2 seconds.
        ModNetwork.sendToPlayer(player, new GasterSyncPayload(
                levelOf(player),
                Math.max(0, stageOf(player)),
                modeOf(player),
                KarmaEffect.stacksOf(player, ModEffects.KARMA),
                (int) Math.ceil(GasterBlaster.cooldownLeft(player) / 20.0)));
    }

    // ---- 暴击：玩家攻击非玩家目标时按等级概率造成 1.5 倍伤害 ----

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage whose source entity is a server player is considered.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (event.getEntity() instanceof Player) return;   // 对玩家不生效
        if (event.getAmount() <= 0f) return;
        int lv = levelOf(player);
        if (lv <= 0) return;
        // 暴击率：每级 2%，最高 50%。
        float chance = Math.min(0.5f, 0.02f * lv);
        // The chance grows by 0.02 per level and is capped at 0.5: Lv10 gives 0.2, and Lv25 or
        // higher gives 0.5.
        if (player.getRandom().nextFloat() < chance) {
            // This changes the amount before it is applied, so other handlers of this event may
            // see the boosted value.
            event.setAmount(event.getAmount() * 1.5f);
            player.displayClientMessage(Component.translatable(MSG + "gaster_crit")
                    .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), true);
        }
    }

    // ---- 战利品：按等级概率复制一份掉落（最高 75%） ----

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (event.getDrops().isEmpty()) return;
        int lv = levelOf(player);
        if (lv <= 0) return;   // 未进入成长线不增益
        // The chance is lv/40, capped at 0.75: Lv10 gives 0.25, and Lv30 or higher gives 0.75. The
        // handler returns when the roll is at or above the chance.
        if (player.getRandom().nextFloat() >= Math.min(0.75f, lv / 40f)) return;
        // Copies are gathered in a separate list and added after the loop, so the drop collection
        // is not modified while it is being iterated.
        List<ItemEntity> extra = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            // Stacks with 64 or more items are not duplicated.
            if (drop.getItem().getCount() >= 64) continue;
            ItemEntity copy = new ItemEntity(player.level(), drop.getX(), drop.getY(), drop.getZ(),
                    drop.getItem().copy());
            // The copy cannot be picked up for 40 ticks.
            copy.setPickUpDelay(40);
            extra.add(copy);
        }
        event.getDrops().addAll(extra);
    }

    // ---- 每刻：定期同步，Lv13 起累积 Karma ----

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int lv = levelOf(player);
        if (lv <= 0) return;
        ServerLevel level = player.serverLevel();
        // World game time drives all the periodic checks below, so they fire on the same ticks for
        // every player.
        long t = level.getGameTime();

        // Sends a sync every 40 ticks (2 seconds).
        if (t % 40L == 0L) sync(player);

        // Lv13 起：每 12 秒 Karma +1，上限 1（Lv20 起为 2）；每 60 秒提示一次。
        if (lv >= 13 && t % 240L == 0L) {
            // This check runs every 240 ticks (12 seconds). A stack is added only while the player
            // is below the cap, which is 1 stack for Lv13 to Lv19 and 2 stacks from Lv20.
            if (KarmaEffect.stacksOf(player, ModEffects.KARMA) < (lv >= 20 ? 2 : 1)) {
                KarmaEffect.addKarma(player, ModEffects.KARMA, 1);
                // 1200 is a multiple of 240, so the message appears at most once a minute, and
                // only on a tick when a stack was actually added.
                if (t % 1200L == 0L) {
                    player.displayClientMessage(Component.translatable(MSG + "gaster_corrode")
                            .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Resends state on login so the client has its values before the first periodic sync.
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Resends state after respawn.
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Passes the leaving player's UUID to GasterBlaster.forget; no sync is sent here.
        GasterBlaster.forget(event.getEntity().getUUID());
    }
}
