package cn.ixvemex.generated.re0mc1201forge4a4af.compat;

import cn.ixvemex.generated.re0mc1201forge4a4af.RegulusSkills;
import cn.ixvemex.generated.re0mc1201forge4a4af.RegulusTechnique;

import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Bridge between the combat compat layer and the Regulus technique: slot
 * state, the parent mod's technique bar, slot costs and casting.
 */
public final class RegulusBridge {

    private RegulusBridge() {}

    /** Total number of selectable skill slots. */
    public static int slotCount() { return RegulusTechnique.SLOTS.length; }

    /** Keeps the player's Regulus technique state maintained. */
    public static void pin(ServerPlayer player) { RegulusTechnique.maintain(player); }

    /** The player's current slot, read from its persistent data. */
    public static int slot(ServerPlayer player) {
        // Any stored value, including a missing key read as 0 or a negative number, is wrapped
        // into 0..slotCount()-1, so a corrupt tag never yields an out-of-range slot.
        int stored = player.getPersistentData().m_128451_(
                "regulus_skill_slot");
        return Math.floorMod(stored, slotCount());
    }

    /** Moves the slot cursor to the given slot. */
    public static void choose(ServerPlayer player, int slot) {
        int next = Math.floorMod(slot, slotCount());
        // Passes the difference from the current slot to cycle, so the cursor lands on next; for
        // example, current slot 2 and target 5 give a delta of 3.
        RegulusTechnique.cycle(player, next - slot(player));
    }

    /** Writes the slot, its cost and name onto the parent technique bar. */
    public static void writeBar(ServerPlayer player, int slot) {
        write(player, slot);
    }

    /** The same bar write for a client-side player. */
    public static void writeBarLocally(Player player, int slot) {
        write(player, slot);
    }

    private static void write(Entity player, int slot) {
        // Wrapped again here because callers may pass an unnormalised slot, such as one derived
        // from the parent bar.
        int s = Math.floorMod(slot, slotCount());
        // Slots below 3 are passed as true to the bar, and 48.0 is the Regulus technique id,
        // matching RegulusCombatCompat.TECHNIQUE_ID and the three PHYSICAL_SLOTS below.
        TechniqueDecideProcedure.execute(player, false, s < 3, cost(s), 48.0, s,
                RegulusTechnique.nameOf(s));
    }

    /** Cost owned by the slot's explicit definition. */
    public static double cost(int slot) { return RegulusTechnique.costOfSlot(slot); }

    /** Casts the skill in the given slot. */
    public static void cast(ServerPlayer player, int slot) {
        RegulusSkills.cast(player, slot);
    }

    /** Number of leading slots that are not cast through this bridge. */
    public static final int PHYSICAL_SLOTS = 3;
}
