/*
 * Caches per-player values synced from the server so client code can read them without a round
 * trip. apply overwrites every field at once, and tickClient counts each cooldown or
 * remaining-time field down by one per call, stopping at zero, so displays keep moving between
 * syncs. reset returns every field to its default. Two helpers build on the cache: a smoothstep
 * FOV zoom while the black bow item is drawn, and tooltip lines showing unlock conditions, which
 * mix synced kills with live player checks.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EmiyaState;
import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 客户端同步缓存：解锁状态、技能冷却，以及鹰之眼 FOV 缩放与护石提示。
 */
public final class ClientEmiyaState {

    private static boolean unlocked = false;
    private static byte armament = 0;
    private static boolean overedge = false;
    private static boolean reinforced = false;
    private static int rhoLayers = 0;
    /**
     * The Ticks fields are tick counts that tickClient decrements locally.
     */
    private static int rhoCdTicks = 0;
    private static int caladbolgCdTicks = 0;
    private static int ubwDomainRemTicks = 0;
    private static int ubwCdTicks = 0;
    private static int indActionCdTicks = 0;
    private static int syncedMobKills = 0;

    private ClientEmiyaState() {}

    /**
     * Overwrites every field with the synced values as given, with no range checks.
     */
    public static void apply(boolean isUnlocked, byte activeArmament, boolean isOveredge, boolean isReinforced,
                             int rhoAiasLayers, int rhoCd, int caladbolgCd, int ubwDomainRem, int ubwCd, int indActionCd, int mobKills) {
        unlocked = isUnlocked;
        armament = activeArmament;
        overedge = isOveredge;
        reinforced = isReinforced;
        rhoLayers = rhoAiasLayers;
        rhoCdTicks = rhoCd;
        caladbolgCdTicks = caladbolgCd;
        ubwDomainRemTicks = ubwDomainRem;
        ubwCdTicks = ubwCd;
        indActionCdTicks = indActionCd;
        syncedMobKills = mobKills;
    }

    public static void tickClient() {
        // The >0 guards stop each counter at zero; a negative synced value is left unchanged.
        if (rhoCdTicks > 0) rhoCdTicks--;
        if (caladbolgCdTicks > 0) caladbolgCdTicks--;
        if (ubwDomainRemTicks > 0) ubwDomainRemTicks--;
        if (ubwCdTicks > 0) ubwCdTicks--;
        if (indActionCdTicks > 0) indActionCdTicks--;
    }

    public static void reset() {
        unlocked = false;
        armament = 0;
        overedge = false;
        reinforced = false;
        rhoLayers = 0;
        rhoCdTicks = 0;
        caladbolgCdTicks = 0;
        ubwDomainRemTicks = 0;
        ubwCdTicks = 0;
        indActionCdTicks = 0;
        syncedMobKills = 0;
    }

    public static boolean isUnlocked() { return unlocked; }
    public static byte armament() { return armament; }
    public static boolean isOveredge() { return overedge; }
    public static boolean isReinforced() { return reinforced; }
    
    public static int rhoLayers() { return rhoLayers; }
    public static int rhoCdTicks() { return rhoCdTicks; }
    public static int caladbolgCdTicks() { return caladbolgCdTicks; }
    public static int ubwDomainRemTicks() { return ubwDomainRemTicks; }
    public static int ubwCdTicks() { return ubwCdTicks; }
    public static int indActionCdTicks() { return indActionCdTicks; }
    public static int mobKills() { return syncedMobKills; }

    /**
     * 已解锁且正在拉黑弓时，FOV 倍率随拉弓时长平滑过渡到 0.56。
     */
    public static float getHawkeyeFovMultiplier() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // Returns 1.0, meaning no zoom, when locked, when there is no player, or when no item is
        // in use.
        if (!unlocked || player == null || !player.isUsingItem()) return 1.0F;
        ItemStack use = player.getUseItem();
        if (use.getItem() != GeneratedMod.EMIYA_BLACK_BOW.get()) return 1.0F;
        // Ticks held so far: the item's full use duration minus the ticks remaining.
        int held = use.getUseDuration(player) - player.getUseItemRemainingTicks();
        float k = Mth.clamp(held / 18.0F, 0.0F, 1.0F);
        // Smoothstep of k, where 18 held ticks reach full zoom. For example, 9 ticks gives k=0.5,
        // eased=0.5 and a multiplier of 0.78; 18 ticks or more gives 0.56.
        float eased = k * k * (3 - 2 * k);
        return Mth.lerp(eased, 1.0F, 0.56F);
    }

    /**
     * 在护石悬浮提示追加解锁条件与客户端实时进度。
     */
    public static void appendPendantTooltip(List<Component> tooltip) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        // A blank separator line is added before either branch, but only when a player exists.
        tooltip.add(Component.empty());
        if (unlocked) {
            // Once unlocked, a single completion line replaces the whole checklist.
            tooltip.add(Component.literal("§a✔ 已完成逆向觸媒共鳴（英靈衛宮全套技能已永久解鎖）"));
            return;
        }

        // The 25-level and 15-kill thresholds are fixed here. Kills come from the synced counter,
        // while the sword and resonance checks read live player state through EmiyaState.
        boolean hasXp = player.experienceLevel >= 25;
        boolean hasSword = EmiyaState.hasValidSwordCatalyst(player);
        boolean hasKills = syncedMobKills >= 15;
        boolean hasRes = EmiyaState.isCatalystResonanceMet(player);

        tooltip.add(Component.literal("§6【逆向觸媒解鎖條件（右鍵長按 3 秒）】"));
        // Each line's mark and colour depend on its own check, so the conditions show
        // independently and none is combined into an overall verdict.
        tooltip.add(Component.literal((hasXp ? "§a✔ " : "§c✘ ") + "§f魔力儲備：經驗等級 ≥ 25 §7（目前 " + player.experienceLevel + " 級，共鳴消耗 25 級）"));
        tooltip.add(Component.literal((hasSword ? "§a✔ " : "§c✘ ") + "§f劍之解析：背包攜帶 1 把附魔劍類武器 §7（不消耗）"));
        tooltip.add(Component.literal((hasKills ? "§a✔ " : "§c✘ ") + "§f戰場歷練：累積擊殺敵對生物 ≥ 15 §7（目前 " + syncedMobKills + "）"));
        tooltip.add(Component.literal((hasRes ? "§a✔ " : "§c✘ ") + "§f奇蹟共鳴：處於夜晚／雷雨／異界，或生命值 ≤ 50%"));
    }
}
