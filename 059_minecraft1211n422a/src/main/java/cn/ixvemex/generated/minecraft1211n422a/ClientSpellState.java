/*
 * Holds the client's copy of the player's spell data. update replaces all of it from a sync
 * payload, and other client code reads it through static getters. Between syncs, clientTick lowers
 * each timer field by one per unpaused tick, stopping at zero, so countdowns keep moving until the
 * next payload. Counts, charges and flags are not ticked. Spell ids are stored as strings and
 * resolved with SpellDefinition.byId on each read.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;

public final class ClientSpellState {
    /**
     * Learning progress indexed by spell ordinal.
     */
    private static int[] progress = new int[SpellDefinition.values().length];
    private static String learningSpell = "";
    /**
     * Twelve slot ids. Entries stay null when a payload carries fewer than twelve.
     */
    private static String[] slots = new String[12];
    private static int selectedSlot;
    private static String castingSpell = "";
    private static int castTicksRemaining;
    private static int castTicksTotal;
    private static int cooldownTicks;
    private static boolean targeting;
    private static boolean targetSelected;
    private static int barrierTicks;
    private static int barrierCount;
    private static int blazingSunCharge;
    private static int blazingSunTicks;
    private static int dragonBeamTicks;
    private static int subzeroLayers;
    private static int subzeroTicks;
    private static int tempestExtras;
    private static int tempestTicks;
    private static int windStacks;
    private static int meteorRocks;
    private static int meteorTicks;
    private static int tideTicks;
    private static int senseTicks;
    private static int bankaiTicks;
    private static int swordRiftTicks;
    private static int lightCharge;
    private static int soulChordExtras;

    public static void update(SpellSyncPayload payload) {
        // Cloned, so later writes to the payload's array do not reach this state.
        progress = payload.progress().clone();
        learningSpell = payload.learningSpell();
        // A fresh array each time: extra payload slots are dropped and missing ones stay null.
        slots = new String[12];
        System.arraycopy(payload.slots(), 0, slots, 0, Math.min(slots.length, payload.slots().length));
        // Clamped to 0..11 so selected always indexes inside slots.
        selectedSlot = Math.max(0, Math.min(11, payload.selectedSlot()));
        castingSpell = payload.castingSpell();
        castTicksRemaining = payload.castTicksRemaining();
        castTicksTotal = payload.castTicksTotal();
        // Only the selected slot's cooldown is synced.
        cooldownTicks = payload.selectedCooldownTicks();
        targeting = payload.targeting();
        targetSelected = payload.targetSelected();
        barrierTicks = payload.barrierTicks();
        barrierCount = payload.barrierCount();
        blazingSunCharge = payload.blazingSunCharge();
        blazingSunTicks = payload.blazingSunTicks();
        dragonBeamTicks = payload.dragonBeamTicks();
        subzeroLayers = payload.subzeroLayers();
        subzeroTicks = payload.subzeroTicks();
        tempestExtras = payload.tempestExtras();
        tempestTicks = payload.tempestTicks();
        windStacks = payload.windStacks();
        meteorRocks = payload.meteorRocks();
        meteorTicks = payload.meteorTicks();
        tideTicks = payload.tideTicks();
        senseTicks = payload.senseTicks();
        bankaiTicks = payload.bankaiTicks();
        swordRiftTicks = payload.swordRiftTicks();
        lightCharge = payload.lightCharge();
        soulChordExtras = payload.soulChordExtras();
    }

    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // While paused every timer holds its value.
        if (minecraft.isPaused()) {
            return;
        }
        // Each timer stops at zero and never goes negative.
        if (castTicksRemaining > 0) castTicksRemaining--;
        if (cooldownTicks > 0) cooldownTicks--;
        if (barrierTicks > 0) barrierTicks--;
        if (blazingSunTicks > 0) blazingSunTicks--;
        if (dragonBeamTicks > 0) dragonBeamTicks--;
        if (subzeroTicks > 0) subzeroTicks--;
        if (tempestTicks > 0) tempestTicks--;
        if (meteorTicks > 0) meteorTicks--;
        if (tideTicks > 0) tideTicks--;
        if (senseTicks > 0) senseTicks--;
        if (bankaiTicks > 0) bankaiTicks--;
        if (swordRiftTicks > 0) swordRiftTicks--;
    }

    public static int progress(SpellDefinition spell) {
        // Spells beyond the synced array's length read as 0 instead of throwing.
        return spell.ordinal() < progress.length ? progress[spell.ordinal()] : 0;
    }

    public static boolean learned(SpellDefinition spell) {
        // Progress of 3 or more counts as learned.
        return progress(spell) >= 3;
    }

    public static SpellDefinition learning() {
        return SpellDefinition.byId(learningSpell);
    }

    public static SpellDefinition slot(int index) {
        // Indexes outside 0..11 return null without touching the array.
        return index >= 0 && index < slots.length ? SpellDefinition.byId(slots[index]) : null;
    }

    public static int selectedSlot() {
        return selectedSlot;
    }

    public static SpellDefinition selected() {
        return slot(selectedSlot);
    }

    public static SpellDefinition casting() {
        return SpellDefinition.byId(castingSpell);
    }

    public static int castTicksRemaining() {
        return castTicksRemaining;
    }

    public static int castTicksTotal() {
        return castTicksTotal;
    }

    public static int cooldownTicks() {
        return cooldownTicks;
    }

    public static boolean targeting() {
        return targeting;
    }

    public static boolean targetSelected() {
        return targetSelected;
    }

    public static int barrierTicks() {
        return barrierTicks;
    }

    public static int barrierCount() {
        return barrierCount;
    }

    public static int blazingSunCharge() {
        return blazingSunCharge;
    }

    public static int blazingSunTicks() {
        return blazingSunTicks;
    }

    public static int dragonBeamTicks() {
        return dragonBeamTicks;
    }

    public static int subzeroLayers() {
        return subzeroLayers;
    }

    public static int subzeroTicks() {
        return subzeroTicks;
    }

    public static int tempestExtras() {
        return tempestExtras;
    }

    public static int tempestTicks() {
        return tempestTicks;
    }

    public static int windStacks() {
        return windStacks;
    }

    public static int meteorRocks() {
        return meteorRocks;
    }

    public static int meteorTicks() {
        return meteorTicks;
    }

    public static int tideTicks() {
        return tideTicks;
    }

    public static int senseTicks() {
        return senseTicks;
    }

    public static int bankaiTicks() {
        return bankaiTicks;
    }

    public static int swordRiftTicks() {
        return swordRiftTicks;
    }

    public static int lightCharge() {
        return lightCharge;
    }

    public static boolean radiantCharging() {
        // radiantCharging, tempestCharging and sonicCharging are true only while that spell is the
        // one being cast.
        return casting() == SpellDefinition.RADIANT_RIFT;
    }

    public static int lightShelterTicks() {
        // Read live from the player's effect rather than synced; 0 when there is no player or no
        // such effect.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return 0;
        }
        MobEffectInstance shelter = minecraft.player.getEffect(NewSpellContent.LIGHT_SHELTER);
        return shelter == null ? 0 : shelter.getDuration();
    }

    public static boolean meteorSummoning() {
        return meteorTicks > 0;
    }

    public static boolean tempestCharging() {
        return casting() == SpellDefinition.THUNDER_TEMPEST;
    }

    public static boolean sonicCharging() {
        return casting() == SpellDefinition.SOUL_CHORD;
    }

    public static int soulChordExtras() {
        return soulChordExtras;
    }

    /**
     * Clears both flags on the client only; the next update overwrites them with the synced
     * values.
     */
    public static void cancelTargetingLocally() {
        targeting = false;
        targetSelected = false;
    }

    private ClientSpellState() {
    }
}
