/*
 * Keeps each player's spell state in a nested NBT compound inside the player's persistent data:
 * per-spell success counts capped at REQUIRED_SUCCESSES, the spell being learned, SLOT_COUNT slot
 * entries and a selected slot index. Every read and write goes through tag, which builds the
 * default compound and runs a one-time backfill of insight flags. Learning starts with
 * beginLearning, which may consume a fragment pair, and advances through recordLearningSuccess
 * until the spell is learned. At that point one-time insight, advancement and skill-point rewards
 * are granted and the spell is placed in a slot. Most public mutators finish with sync so the
 * client sees the new state.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SpellData {
    /**
     * Slots are stored as string keys "0" through "11" inside the slots compound, each holding a
     * spell id.
     */
    public static final int SLOT_COUNT = 12;
    /**
     * Progress values are clamped to 0..REQUIRED_SUCCESSES wherever they are read, and a spell
     * counts as learned once it reaches this value.
     */
    public static final int REQUIRED_SUCCESSES = 3;
    private static final String ROOT = "DimensionalMana", SPELLS = "spells", PROGRESS = "progress", SLOTS = "slots";
    private static final String SKILL_REWARDED_SPELLS = "skillPointRewardedSpells";
    private static final String SKILL_REWARD_COUNT = "skillPointRewardedSpellCount";
    /**
     * Boolean flag that stops migrateSpellSkillRewards from running more than once per player.
     */
    private static final String SKILL_REWARD_MIGRATION = "spellSkillRewardMigrationDone";

    /**
     * Read-only view built by get; progress is indexed by spell ordinal. selected returns null for
     * an out-of-range index and otherwise whatever byId resolves for that slot's stored id.
     */
    public record Snapshot(int[] progress, String learningSpell, String[] slots, int selectedSlot) {
        public int progress(SpellDefinition spell) { return progress[spell.ordinal()]; }
        public boolean learned(SpellDefinition spell) { return progress(spell) >= REQUIRED_SUCCESSES; }
        public SpellDefinition learning() { return SpellDefinition.byId(learningSpell); }
        public SpellDefinition selected() { return selectedSlot >= 0 && selectedSlot < slots.length ? SpellDefinition.byId(slots[selectedSlot]) : null; }
    }

    public static Snapshot get(Player player) {
        CompoundTag root = tag(player), progressTag = root.getCompound(PROGRESS);
        int[] progress = new int[SpellDefinition.values().length];
        // A missing key reads as 0, and stored values outside 0..3 are clamped, so a stored 7
        // reads as 3.
        for (SpellDefinition spell : SpellDefinition.values()) progress[spell.ordinal()] = Math.max(0, Math.min(REQUIRED_SUCCESSES, progressTag.getInt(spell.id())));
        CompoundTag st = root.getCompound(SLOTS); String[] slots = new String[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) slots[i] = st.getString(Integer.toString(i));
        // The selected index is clamped into 0..11, so a stored 15 comes back as 11.
        return new Snapshot(progress, root.getString("learning"), slots, Math.max(0, Math.min(SLOT_COUNT - 1, root.getInt("selectedSlot"))));
    }

    public static boolean beginLearning(ServerPlayer player, SpellDefinition spell) {
        // Refuses a null spell, one already learned, or one the player's element talents do not
        // give access to.
        if (spell == null || get(player).learned(spell) || !ElementTalentData.canAccess(player, spell)) return false;
        ElementType element = spell.element(); String elementFragmentId = spell.elementFragmentId();
        // Only spells with an element fragment id cost items; other spells start learning for
        // free.
        if (elementFragmentId != null) {
            Item elementFragment = GeneratedMod.MOD_ITEMS.get(elementFragmentId).get(), schoolFragment = GeneratedMod.MOD_ITEMS.get(spell.schoolFragmentId(spell.grade())).get();
            boolean hasElement = player.getInventory().countItem(elementFragment) >= 1, hasSchool = player.getInventory().countItem(schoolFragment) >= 1;
            // Players with instabuild skip the fragment check, lose no items and make no talent
            // investment. The missing-pair message goes to the action bar.
            if (!player.getAbilities().instabuild && (!hasElement || !hasSchool)) {
                player.displayClientMessage(Component.translatable("message.dimensional_mana.spell_need_fragment_pair", new ItemStack(elementFragment).getHoverName(), new ItemStack(schoolFragment).getHoverName()), true);
                return false;
            }
            if (!player.getAbilities().instabuild) { removeItems(player, elementFragment, 1); removeItems(player, schoolFragment, 1); }
            if (!player.getAbilities().instabuild && element != null) ElementTalentData.addInvestment(player, element, 1, spell.grade());
        }
        // The learning id must be stored before assign runs, because assign only accepts learned
        // spells or the one currently being learned.
        tag(player).putString("learning", spell.id()); assign(player, spell, -1); sync(player); return true;
    }

    /**
     * Scans every inventory slot in order and shrinks matching stacks until the amount is taken.
     * If fewer items exist, it removes what it finds and reports nothing.
     */
    private static void removeItems(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
    }

    /**
     * An out-of-range preferredSlot means the first blank slot, or slot 0 when all are full, which
     * overwrites that slot. The chosen slot also becomes the selected one.
     */
    public static boolean assign(ServerPlayer player, SpellDefinition spell, int preferredSlot) {
        Snapshot s = get(player); if (spell == null || (!s.learned(spell) && s.learning() != spell)) return false;
        CompoundTag root = tag(player), st = root.getCompound(SLOTS); int slot = preferredSlot;
        // The blank search runs before the spell's old entry is removed. So with the spell in slot
        // 4, slots 0 to 3 filled and slot 5 empty, it moves to slot 5 and slot 4 ends up blank.
        if (slot < 0 || slot >= SLOT_COUNT) { slot = 0; for (int i = 0; i < SLOT_COUNT; i++) if (st.getString(Integer.toString(i)).isBlank()) { slot = i; break; } }
        // Clearing every earlier copy keeps each spell in at most one slot.
        for (int i = 0; i < SLOT_COUNT; i++) if (st.getString(Integer.toString(i)).equals(spell.id())) st.remove(Integer.toString(i));
        st.putString(Integer.toString(slot), spell.id()); tag(player).put(SLOTS, st); tag(player).putInt("selectedSlot", slot); sync(player); return true;
    }

    /**
     * The current target is discarded before the selection changes. Out-of-range indices are
     * ignored, and the same holds for clearSlot, which leaves selectedSlot untouched.
     */
    public static void selectSlot(ServerPlayer player, int slot) { if (slot < 0 || slot >= SLOT_COUNT) return; SpellCasting.discardTarget(player); tag(player).putInt("selectedSlot", slot); sync(player); }
    public static void clearSlot(ServerPlayer player, int slot) { if (slot < 0 || slot >= SLOT_COUNT) return; SpellCasting.discardTarget(player); tag(player).getCompound(SLOTS).remove(Integer.toString(slot)); sync(player); }

    /**
     * Returns the new count. For example, before 2 becomes 3 and triggers completion. A call at 3
     * stays at 3, grants no rewards, but still clears learning and re-slots the spell.
     */
    public static int recordLearningSuccess(ServerPlayer player, SpellDefinition spell) {
        CompoundTag root = tag(player), p = root.getCompound(PROGRESS); int before = Math.max(0, Math.min(REQUIRED_SUCCESSES, p.getInt(spell.id())));
        int value = Math.min(REQUIRED_SUCCESSES, before + 1); p.putInt(spell.id(), value); root.put(PROGRESS, p);
        if (value >= REQUIRED_SUCCESSES) {
            // Short-circuit order matters: the insight flag is only set when the count actually
            // crosses the threshold. Because the flag is never cleared, relearning after
            // resetElemental grants nothing again.
            boolean firstCompletionForSpell = before < REQUIRED_SUCCESSES && markInsightAwarded(player, spell);
            // Intermediate is checked first, so a spell flagged both intermediate and advanced
            // gets the medium insight.
            if (firstCompletionForSpell && spell.isIntermediate()) {
                MagicProgression.applyInsight(player, "medium");
                MagicProgression.awardAdvancement(player, "intermediate_spell");
            } else if (firstCompletionForSpell && spell.isAdvanced()) {
                MagicProgression.applyInsight(player, "advanced");
                MagicProgression.awardAdvancement(player, "advanced_spell");
            } else if (firstCompletionForSpell) {
                MagicProgression.applyInsight(player, "lesser");
            }
            if (firstCompletionForSpell) awardSpellSkillPoints(player, spell);
            // learning is removed before assign, and assign still succeeds because the progress
            // write above already made the spell count as learned.
            root.remove("learning"); assign(player, spell, -1);
        }
        sync(player); return value;
    }

    /**
     * Returns true only the first time for a spell, setting its flag in the same call.
     */
    private static boolean markInsightAwarded(ServerPlayer player, SpellDefinition spell) {
        CompoundTag root = tag(player), awarded = root.getCompound("insightAwardedSpells");
        if (awarded.getBoolean(spell.id())) return false;
        awarded.putBoolean(spell.id(), true);
        root.put("insightAwardedSpells", awarded);
        return true;
    }

    /**
     * Grants 3, 2 or 1 points for advanced, intermediate or other spells. The running count adds a
     * bonus of 3 on every third rewarded spell, for example when the count reaches 6.
     */
    private static void awardSpellSkillPoints(ServerPlayer player, SpellDefinition spell) {
        CompoundTag root = tag(player), rewarded = root.getCompound(SKILL_REWARDED_SPELLS);
        if (rewarded.getBoolean(spell.id())) return;
        rewarded.putBoolean(spell.id(), true); root.put(SKILL_REWARDED_SPELLS, rewarded);
        int count = Math.max(0, root.getInt(SKILL_REWARD_COUNT)) + 1; root.putInt(SKILL_REWARD_COUNT, count);
        int earned = spell.isAdvanced() ? 3 : spell.isIntermediate() ? 2 : 1;
        MagicProgression.addSkillPoints(player, earned);
        player.displayClientMessage(Component.translatable("message.dimensional_mana.spell_skill_points", earned, count), false);
        if (count % 3 == 0) { MagicProgression.addSkillPoints(player, 3); player.displayClientMessage(Component.translatable("message.dimensional_mana.spell_skill_points_bonus", count), false); }
    }

    /**
     * Retroactively rewards spells known by insight flag or full progress but not yet
     * skill-rewarded, using the same per-spell and every-third rules summed into one grant. For
     * example, two lesser spells and one advanced spell from count 0 give 1+1+3 plus a bonus of 3
     * at count 3, for 8 points.
     */
    public static void migrateSpellSkillRewards(ServerPlayer player) {
        CompoundTag root = tag(player); if (root.getBoolean(SKILL_REWARD_MIGRATION)) return;
        CompoundTag progress = root.getCompound(PROGRESS), awarded = root.getCompound("insightAwardedSpells"), rewarded = root.getCompound(SKILL_REWARDED_SPELLS);
        int count = Math.max(0, root.getInt(SKILL_REWARD_COUNT)), points = 0;
        for (SpellDefinition spell : SpellDefinition.values()) {
            boolean known = awarded.getBoolean(spell.id()) || progress.getInt(spell.id()) >= REQUIRED_SUCCESSES;
            if (known && !rewarded.getBoolean(spell.id())) {
                rewarded.putBoolean(spell.id(), true); count++; points += spell.isAdvanced() ? 3 : spell.isIntermediate() ? 2 : 1;
                if (count % 3 == 0) points += 3;
            }
        }
        // The done flag is written even when no points were owed, so the scan happens at most
        // once.
        root.put(SKILL_REWARDED_SPELLS, rewarded); root.putInt(SKILL_REWARD_COUNT, count); root.putBoolean(SKILL_REWARD_MIGRATION, true);
        if (points > 0) { MagicProgression.addSkillPoints(player, points); player.displayClientMessage(Component.translatable("message.dimensional_mana.spell_skill_points_migrated", points, count), false); }
    }

    /**
     * Chance rises 0.40, 0.60, 0.80, 1.00 for 0 to 3 recorded successes.
     */
    public static double learningChance(Player player, SpellDefinition spell) { return Math.min(1.0, 0.40 + get(player).progress(spell) * 0.20); }

    /** Marks every spell as learned and fills the slots in definition order. */
    public static void unlockAll(ServerPlayer player) {
        CompoundTag root = tag(player), progress = root.getCompound(PROGRESS), slots = root.getCompound(SLOTS);
        SpellDefinition[] spells = SpellDefinition.values();
        CompoundTag awarded = root.getCompound("insightAwardedSpells");
        // Setting the insight flags means later recordLearningSuccess calls grant no insight,
        // advancement or skill points for these spells.
        for (SpellDefinition s : spells) { progress.putInt(s.id(), REQUIRED_SUCCESSES); awarded.putBoolean(s.id(), true); }
        root.put("insightAwardedSpells", awarded);
        // Slots past the number of spells are cleared. With more spells than slots, only the first
        // twelve in definition order are slotted.
        for (int i = 0; i < SLOT_COUNT; i++) if (i < spells.length) slots.putString(Integer.toString(i), spells[i].id()); else slots.remove(Integer.toString(i));
        root.put(PROGRESS, progress); root.put(SLOTS, slots); root.remove("learning"); root.putInt("selectedSlot", 0); sync(player);
    }

    /** Forgets all element-bound spells and removes them from the slots. */
    public static void resetElemental(ServerPlayer player) {
        // Progress, learning and matching slots are cleared, but the insight and skill-reward
        // flags stay, and the selected index is left as it was.
        CompoundTag root = tag(player), progress = root.getCompound(PROGRESS); for (SpellDefinition s : SpellDefinition.values()) if (s.element() != null) progress.remove(s.id());
        root.put(PROGRESS, progress); root.remove("learning"); CompoundTag slots = root.getCompound(SLOTS);
        for (int i = 0; i < SLOT_COUNT; i++) { SpellDefinition s = SpellDefinition.byId(slots.getString(Integer.toString(i))); if (s != null && s.element() != null) slots.remove(Integer.toString(i)); }
        root.put(SLOTS, slots); sync(player);
    }

    /**
     * Creates the spells compound with empty progress and slots and a selected slot of 0 the first
     * time it is missing.
     */
    private static CompoundTag tag(Player player) { ManaData.init(player); CompoundTag root = player.getPersistentData().getCompound(ROOT); if (!root.contains(SPELLS)) { CompoundTag spells = new CompoundTag(); spells.put(PROGRESS, new CompoundTag()); spells.put(SLOTS, new CompoundTag()); spells.putInt("selectedSlot", 0); root.put(SPELLS, spells); }
        CompoundTag spells = root.getCompound(SPELLS);
        // One-time backfill that marks spells already at full progress as insight-awarded, so
        // their first completion reward is not paid again later.
        if (!spells.getBoolean("insightAwardMigrationDone")) {
            CompoundTag progress = spells.getCompound(PROGRESS), awarded = spells.getCompound("insightAwardedSpells");
            for (SpellDefinition spell : SpellDefinition.values()) if (progress.getInt(spell.id()) >= REQUIRED_SUCCESSES) awarded.putBoolean(spell.id(), true);
            spells.put("insightAwardedSpells", awarded); spells.putBoolean("insightAwardMigrationDone", true);
        }
        return spells;
    }
    /**
     * Pushes the whole spell state to the player's client through the sync payload.
     */
    public static void sync(ServerPlayer player) { SpellSyncPayload.send(player); }
    private SpellData() {}
}
