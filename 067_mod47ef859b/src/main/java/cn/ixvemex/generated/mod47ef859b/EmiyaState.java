package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;

/**
 * Emiya Shirou / Archer (EMIYA) — persistent unlock state.
 *
 * <ul>
 *   <li>Any player meeting the trial may unlock it; there is no per-player restriction.</li>
 *   <li>{@link #evaluateTrial} requires all of: XP ≥ 25 levels, ≥ 15 mob kills, a Sword catalyst
 *       in the inventory, and the catalyst resonance condition.</li>
 *   <li>There is no permanent rejection — a player who has not yet completed the trial may try
 *       again later.</li>
 * </ul>
 *
 * <p>All state is stored in {@link Player#getPersistentData()}; {@link #copyOnClone} carries it
 * over to a replacement player.</p>
 */
public final class EmiyaState {
    /**
     * Keys carry a mod-specific prefix so they cannot collide with other mods' entries in the
     * shared persistent-data tag.
     */
    private static final String UNLOCKED_KEY = "mod_47ef859b:emiya_unlocked";
    private static final String ARMAMENT_KEY = "mod_47ef859b:emiya_armament";
    private static final String OVEREDGE_KEY = "mod_47ef859b:emiya_overedge";

    public static final int REQUIRED_XP_LEVELS = 25;
    public static final int REQUIRED_MOB_KILLS = 15;

    public static final byte ARMAMENT_NONE = 0;
    public static final byte ARMAMENT_KANSHOU_BAKOUYA = 1;
    public static final byte ARMAMENT_BLACK_BOW = 2;

    private EmiyaState() {
    }

    public static boolean isUnlocked(Player player) {
        return player != null && player.getPersistentData().getBoolean(UNLOCKED_KEY);
    }

    /**
     * Unlocking always resets armament to none and overedge to off, so calling it on an unlocked
     * player also clears both.
     */
    public static void unlock(Player player) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(UNLOCKED_KEY, true);
        data.putByte(ARMAMENT_KEY, ARMAMENT_NONE);
        data.putBoolean(OVEREDGE_KEY, false);
    }

    /**
     * A locked player reads as ARMAMENT_NONE whatever byte is stored, so leftover data after a
     * lock has no effect here.
     */
    public static byte getArmament(Player player) {
        if (!isUnlocked(player)) {
            return ARMAMENT_NONE;
        }
        return player.getPersistentData().getByte(ARMAMENT_KEY);
    }

    /**
     * No range check and no unlock check; any byte is stored and is only masked by getArmament
     * while locked.
     */
    public static void setArmament(Player player, byte armament) {
        player.getPersistentData().putByte(ARMAMENT_KEY, armament);
    }

    public static boolean isOveredge(Player player) {
        return isUnlocked(player) && player.getPersistentData().getBoolean(OVEREDGE_KEY);
    }

    public static void setOveredge(Player player, boolean overedge) {
        player.getPersistentData().putBoolean(OVEREDGE_KEY, overedge);
    }

    /** Copy persistent state to a (re)spawned player. */
    public static void copyOnClone(Player original, Player replacement) {
        CompoundTag oldData = original.getPersistentData();
        CompoundTag newData = replacement.getPersistentData();
        if (oldData.contains(UNLOCKED_KEY)) {
            newData.putBoolean(UNLOCKED_KEY, oldData.getBoolean(UNLOCKED_KEY));
        }
        if (oldData.contains(ARMAMENT_KEY)) {
            newData.putByte(ARMAMENT_KEY, oldData.getByte(ARMAMENT_KEY));
        }
        if (oldData.contains(OVEREDGE_KEY)) {
            newData.putBoolean(OVEREDGE_KEY, oldData.getBoolean(OVEREDGE_KEY));
        }
    }

    /** Snapshot of the trial conditions. */
    public record TrialStatus(boolean hasXp, int currentXp, boolean hasSwordCatalyst,
                              boolean hasKills, int mobKills, boolean hasResonance) {
        public boolean allMet() {
            return hasXp && hasSwordCatalyst && hasKills && hasResonance;
        }
    }

    /**
     * Evaluate the trial against the player as they are right now.
     *
     * <p>Every listed condition must be true for {@link TrialStatus#allMet()}.</p>
     */
    public static TrialStatus evaluateTrial(Player player) {
        // The level is compared, not total experience points; 25 levels passes, 24 levels plus
        // progress fails.
        boolean hasXp = player.experienceLevel >= REQUIRED_XP_LEVELS;
        boolean hasSword = hasValidSwordCatalyst(player);
        int kills = getMobKills(player);
        boolean hasKills = kills >= REQUIRED_MOB_KILLS;
        boolean hasResonance = isCatalystResonanceMet(player);
        return new TrialStatus(hasXp, player.experienceLevel, hasSword, hasKills, kills, hasResonance);
    }

    /**
     * The Sword catalyst condition: an eligible catalyst anywhere in the main inventory or the
     * offhand slot.
     */
    public static boolean hasValidSwordCatalyst(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (isEligibleSwordCatalyst(stack)) {
                return true;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (isEligibleSwordCatalyst(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listed mod items qualify without enchantment; every other sword needs at least one.
     */
    private static boolean isEligibleSwordCatalyst(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Item item = stack.getItem();
        if (item == GeneratedMod.EA_SWORD.get()
                || item == GeneratedMod.EXCALIBUR.get()
                || item == GeneratedMod.RHONGOMYNIAD.get()
                || item == GeneratedMod.LION_KING_RHONGOMYNIAD.get()) {
            return true;
        }
        // A diamond or netherite sword is only a valid catalyst once it carries enchantments.
        if (item == Items.DIAMOND_SWORD || item == Items.NETHERITE_SWORD) {
            return stack.isEnchanted();
        }
        // Any other SwordItem, including swords from other mods, qualifies once enchanted.
        return item instanceof SwordItem && stack.isEnchanted();
    }

    /** Kills are read from the player's mob-kill statistic; only server players have one. */
    public static int getMobKills(Player player) {
        // On a client-side player this returns 0, so the kill condition and the whole trial can
        // only pass when evaluated on the server.
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.MOB_KILLS));
        }
        return 0;
    }

    /**
     * Catalyst resonance: met once at least one of the conditions below is true.
     */
    public static boolean isCatalystResonanceMet(Player player) {
        // The player is at or below half health.
        if (player.getHealth() <= player.getMaxHealth() * 0.5F) {
            // At exactly half health this already counts, since the comparison is inclusive.
            return true;
        }
        // Outside the overworld it is always met; in the overworld it needs night or a thunderstorm.
        Level level = player.level();
        if (level.dimension() != Level.OVERWORLD) {
            return true;
        }
        // Day time keeps growing across days, so it is wrapped to a 0–23999 tick cycle; for
        // example 36000 becomes 12000, which is not night.
        long dayTime = level.getDayTime() % 24000L;
        // Both bounds are inclusive, giving 11001 ticks of night per cycle.
        boolean isNight = dayTime >= 12500L && dayTime <= 23500L;
        return isNight || level.isThundering();
    }
}
