/*
 * Binds a player to technique 48 and keeps the mod's synced player variables in line with it.
 * select() sets the technique, resets slot and skill, runs the mod's own selection procedure, then
 * applies slot 0 and pins the player level to 30. cycle() steps the slot index kept in persistent
 * data, and maintain() re-marks, re-locks and re-applies that stored slot. An active cast is
 * stored in the "skill" value as 4800 plus the slot, which isCasting and castingSlot decode.
 * lockLevel saves the earlier level once under a flag, and releaseLevel restores it.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

public final class RegulusTechnique {
	public static final double TECHNIQUE_ID = 48;
	public static final int TECHNIQUE_CODE = 48;
	/**
	 * A cast of slot n is stored as SKILL_BASE + n, so slots 0..9 map to 4800..4809, while
	 * isCasting accepts the whole range up to SKILL_MAX.
	 */
	public static final double SKILL_BASE = 4800;
	public static final double SKILL_MIN = 4800;
	public static final double SKILL_MAX = 4899;
	/**
	 * SLOTS, NAMES and COSTS are parallel arrays read by the same index; entries 0 to 2 are basic
	 * attacks, whose names come from nameOf's translation lookup rather than NAMES.
	 */
	public static final int[] SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final String[] NAMES = {"", "", "", "小小的王", "狮子的心脏", "捡起", "扔", "停止", "跺脚", "阿诺撒！"};
	private static final String[] BASE_ATTACK_NAMES = {"轻击", "重击", "连击"};
	public static final double[] COSTS = {0, 0, 0, 12, 8, 5, 10, 15, 20, 6};
	public static final String SLOT_KEY = "regulus_skill_slot";
	public static final double LOCKED_LEVEL = 30;
	/**
	 * Amplifiers are zero-based, so 29 displays as level 30; releaseLevel removes strength only at
	 * this amplifier.
	 */
	private static final int LOCKED_POWER_AMPLIFIER = 29;
	/**
	 * Persistent-data keys for the level saved before locking and for the flag that marks a lock
	 * in place.
	 */
	private static final String SAVED_LEVEL_KEY = "regulus_saved_player_level";
	private static final String LEVEL_LOCKED_KEY = "regulus_level_locked";

	private RegulusTechnique() {
	}

	public static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
		// Falls back to a fresh default PlayerVariables when the capability is absent, so callers
		// never get null.
		return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
	}

	public static boolean isSelected(Entity entity) {
		JujutsucraftModVariables.PlayerVariables variables = vars(entity);
		return variables.PlayerCurseTechnique == TECHNIQUE_ID || variables.PlayerCurseTechnique2 == TECHNIQUE_ID;
	}

	public static boolean isCasting(Entity entity) {
		// Rounding tolerates drift in the stored double, so 4803.0000001 still counts as a cast.
		double skill = Math.round(entity.getPersistentData().m_128459_("skill"));
		return skill >= SKILL_MIN && skill <= SKILL_MAX;
	}

	public static int castingSlot(Entity entity) {
		if (!isCasting(entity))
			return -1;
		// Example: a stored skill of 4805 gives slot 5.
		return (int) Math.round(entity.getPersistentData().m_128459_("skill") - SKILL_BASE);
	}

	public static String nameOf(int idx) {
		if (idx >= 0 && idx <= 2) {
			String localized = net.minecraft.network.chat.Component.m_237115_("jujutsu.technique.attack" + (idx + 1)).getString();
			// Untranslated key falls back to the built-in names
			if (localized.startsWith("jujutsu.technique."))
				return BASE_ATTACK_NAMES[idx];
			return localized;
		}
		// Any index outside 0..9 yields an empty name instead of throwing.
		return idx >= 0 && idx < NAMES.length ? NAMES[idx] : "";
	}

	public static double costOfSlot(int slot) {
		// Searches by value; because SLOTS holds 0..9 in order, value and index coincide, and an
		// unknown slot costs 0.
		for (int i = 0; i < SLOTS.length; i++) {
			if (SLOTS[i] == slot)
				return COSTS[i];
		}
		return 0;
	}

	public static void select(ServerPlayer player) {
		player.getPersistentData().m_128405_(SLOT_KEY, 0);
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			JujutsucraftModVariables.PlayerVariables variables = capability;
			variables.PlayerCurseTechnique = TECHNIQUE_ID;
			variables.SecondTechnique = false;
			variables.PlayerFlag_A = true;
			variables.PlayerFlag_B = false;
			variables.syncPlayerVariables(player);
		});
		// Clearing the effect and setting skill to 0, outside 4800–4899, means isCasting reports
		// false afterwards.
		player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		player.getPersistentData().m_128347_("skill", 0);
		player.m_6915_();
		// Runs after the capability has been set and synced, and before applySelection, the tag
		// and the level lock, so those are the last values written.
		normalizeWithJujutsu(player);
		applySelection(player, 0);
		RegulusTags.mark(player);
		lockLevel(player);
		player.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00a76已选定术式："
				+ "\u00a7e强欲 · 雷古勒斯\u00a77（术式码 \u00a7e48\u00a77）\n"
				+ "\u00a77Z 释放 / R 切下一个 / Shift + R 切上一个，术师等级与力量等级固定为 \u00a7e30 级\u00a77。"), false);
	}

	public static void lockLevel(ServerPlayer player) {
		if (!RegulusTags.has(player))
			return;

		JujutsucraftModVariables.PlayerVariables variables = vars(player);
		CompoundTag data = player.getPersistentData();
		// The earlier level is saved only on the first lock, so later calls from maintain never
		// overwrite it with the locked 30.
		if (!data.m_128471_(LEVEL_LOCKED_KEY)) {
			data.m_128347_(SAVED_LEVEL_KEY, variables.PlayerLevel);
			data.m_128379_(LEVEL_LOCKED_KEY, true);
		}

		boolean changed = false;
		// The tolerance check avoids a sync when the level is already 30.
		if (Math.abs(variables.PlayerLevel - LOCKED_LEVEL) > 1.0E-6) {
			variables.PlayerLevel = LOCKED_LEVEL;
			changed = true;
		}
		if (changed)
			variables.syncPlayerVariables(player);
		RegulusTags.lockPower(player);
	}

	public static void releaseLevel(ServerPlayer player) {
		RegulusTags.unmark(player);
		CompoundTag data = player.getPersistentData();
		// Without the lock flag nothing was saved, so the level is left alone; the unmark above
		// happens in any case.
		if (!data.m_128471_(LEVEL_LOCKED_KEY))
			return;

		data.m_128473_(LEVEL_LOCKED_KEY);
		JujutsucraftModVariables.PlayerVariables variables = vars(player);
		// If the flag exists but no saved level does, the level resets to 1.
		variables.PlayerLevel = data.m_128441_(SAVED_LEVEL_KEY) ? data.m_128459_(SAVED_LEVEL_KEY) : 1;
		data.m_128473_(SAVED_LEVEL_KEY);
		variables.syncPlayerVariables(player);

		MobEffectInstance current = player.m_21124_(MobEffects.f_19600_);
		// Removes strength only when it is infinite and at amplifier 29, so a strength effect at
		// another amplifier survives.
		if (current != null && current.m_267577_() && current.m_19564_() == LOCKED_POWER_AMPLIFIER) {
			player.m_21195_(MobEffects.f_19600_);
		}
	}

	private static void normalizeWithJujutsu(ServerPlayer player) {
		try {
			// If the mod's procedure throws a RuntimeException, it is swallowed and only the
			// cursed energy pool is patched.
			SelectedProcedure.execute(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
		} catch (RuntimeException ignored) {
			// Fallback: make sure the player has a usable cursed energy pool
			JujutsucraftModVariables.PlayerVariables variables = vars(player);
			// Example: a former power of 50 becomes 200, with max raised to at least 600 and
			// current to at least 200; 100 or more leaves everything unchanged.
			if (variables.PlayerCursePowerFormer < 100) {
				variables.PlayerCursePowerFormer = 200;
				variables.PlayerCursePowerMAX = Math.max(variables.PlayerCursePowerMAX, 600);
				variables.PlayerCursePower = Math.max(variables.PlayerCursePower, 200);
				variables.syncPlayerVariables(player);
			}
		}
	}

	public static void cycle(ServerPlayer player, int step) {
		// An out-of-range stored index resets to 0 before stepping; floorMod wraps both ways, so 0
		// with step -1 gives 9 and 9 with step 1 gives 0.
		int idx = player.getPersistentData().m_128451_(SLOT_KEY);
		if (idx < 0 || idx >= SLOTS.length)
			idx = 0;
		idx = Math.floorMod(idx + step, SLOTS.length);
		player.getPersistentData().m_128405_(SLOT_KEY, idx);
		applySelection(player, idx);
	}

	public static void maintain(ServerPlayer player) {
		RegulusTags.mark(player);
		lockLevel(player);
		JujutsucraftModVariables.PlayerVariables variables = vars(player);
		int idx = player.getPersistentData().m_128451_(SLOT_KEY);
		if (idx < 0 || idx >= SLOTS.length) {
			idx = 0;
			player.getPersistentData().m_128405_(SLOT_KEY, idx);
		}
		// While the cursed technique effect is active and the selection differs, a skill value
		// already in this technique's range is rewritten to the stored slot, so an ongoing cast
		// follows the new selection.
		if (variables.PlayerSelectCurseTechnique != SLOTS[idx] && player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			double skill = Math.round(player.getPersistentData().m_128459_("skill"));
			if (skill >= SKILL_MIN && skill <= SKILL_MAX)
				player.getPersistentData().m_128347_("skill", SKILL_BASE + SLOTS[idx]);
		}
		applySelection(player, idx);
	}

	private static void applySelection(ServerPlayer player, int idx) {
		JujutsucraftModVariables.PlayerVariables variables = vars(player);
		boolean changed = false;
		// Each field is written only when it differs, and a single sync is sent at the end only if
		// something changed, so repeated calls send no redundant syncs.
		if (variables.PlayerSelectCurseTechnique != SLOTS[idx]) {
			variables.PlayerSelectCurseTechnique = SLOTS[idx];
			changed = true;
		}
		String name = nameOf(idx);
		if (!name.equals(variables.PlayerSelectCurseTechniqueName)) {
			variables.PlayerSelectCurseTechniqueName = name;
			changed = true;
		}
		if (variables.PlayerSelectCurseTechniqueCost != COSTS[idx]) {
			variables.PlayerSelectCurseTechniqueCost = COSTS[idx];
			changed = true;
		}
		if (variables.PlayerSelectCurseTechniqueCostOrgin != COSTS[idx]) {
			variables.PlayerSelectCurseTechniqueCostOrgin = COSTS[idx];
			changed = true;
		}
		// Slots 0 to 2 count as physical attacks; the passive and no-change flags are always
		// cleared.
		boolean physical = idx <= 2;
		if (variables.PhysicalAttack != physical) {
			variables.PhysicalAttack = physical;
			changed = true;
		}
		if (variables.PassiveTechnique) {
			variables.PassiveTechnique = false;
			changed = true;
		}
		if (variables.noChangeTechnique) {
			variables.noChangeTechnique = false;
			changed = true;
		}
		if (changed)
			variables.syncPlayerVariables(player);
	}
}
