/*
 * Stores and advances a player's magic progression in the "DimensionalMana" compound of the
 * player's persistent data: magic level and experience, skill points, skill ranks, mana milestones
 * and daily exhaustion rolls. Public methods read through tag(), which runs ManaData.init and this
 * class's one-time defaults, then returns the root after moving the old "aura" skill key. init and
 * applySkillEffects read through tagRaw, so they do not re-enter that setup. Spell casts, vanilla
 * XP and mana milestones all feed addMagicExperience. Each method that changes skill ranks ends
 * with applySkillEffects, so attribute bases follow the stored ranks.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class MagicProgression {
    public static final int MAX_MAGIC_LEVEL = 15;
    public static final int MAX_SKILL_LEVEL = 20;
    public static final int INITIAL_SKILL_POINTS = 6;

    private static final String ROOT = "DimensionalMana";
    private static final String SKILLS = "magicSkills";
    /**
     * Thresholds pair by index with MANA_MILESTONE_XP and with bit i of manaMilestoneMask, so both
     * arrays must keep the same length and order. The advancement switch in checkManaMilestones
     * also matches these exact values.
     */
    private static final int[] MANA_MILESTONES = {200, 500, 1000, 2000, 5000, 10000};
    private static final int[] MANA_MILESTONE_XP = {150, 300, 1000, 3000, 9000, 30000};

    private MagicProgression() {}

    public enum Skill {
        MANA("mana", "gui.dimensional_mana.skill.mana"),
        BATTLE_QI("battle_qi", "gui.dimensional_mana.skill.battle_qi"),
        SPELL_RESISTANCE("spell_resistance", "gui.dimensional_mana.skill.spell_resistance"),
        SPELL_POWER("spell_power", "gui.dimensional_mana.skill.spell_power"),
        SPELL_HASTE("spell_haste", "gui.dimensional_mana.skill.spell_haste"),
        SPELL_CRIT_CHANCE("spell_crit_chance", "gui.dimensional_mana.skill.spell_crit_chance"),
        SPELL_CRIT_DAMAGE("spell_crit_damage", "gui.dimensional_mana.skill.spell_crit_damage"),
        MANA_COST_REDUCTION("mana_cost_reduction", "gui.dimensional_mana.skill.mana_cost_reduction");

        private final String id;
        private final String translation;

        Skill(String id, String translation) {
            this.id = id;
            this.translation = translation;
        }

        public String id() { return id; }
        public String translation() { return translation; }

        /**
         * Only the argument is lowercased before matching. An unknown id returns null, and
         * upgradeSkill reports that as a failed upgrade.
         */
        public static Skill byId(String id) {
            return Arrays.stream(values()).filter(skill -> skill.id.equals(id.toLowerCase(Locale.ROOT))).findFirst().orElse(null);
        }
    }

    public record Snapshot(
            int magicLevel,
            long magicExperience,
            int skillPoints,
            int spentSkillPoints,
            int[] skills,
            int xpRemainder,
            int dailyExhaustionGrowths,
            long exhaustionDay,
            int manaMilestoneMask
    ) {
        /**
         * Indexes by ordinal, so the array needs one slot per Skill in declaration order, as get
         * builds it.
         */
        public int skill(Skill skill) {
            return skills[skill.ordinal()];
        }
    }

    /**
     * Runs the full setup before reading, so a new player sees the init defaults, such as six
     * skill points. A missing skill key reads as rank 0.
     */
    public static Snapshot get(Player player) {
        CompoundTag t = tag(player);
        int[] levels = new int[Skill.values().length];
        CompoundTag skills = t.getCompound(SKILLS);
        for (Skill skill : Skill.values()) levels[skill.ordinal()] = skills.getInt(skill.id());
        return new Snapshot(t.getInt("magicLevel"), t.getLong("magicExperience"), t.getInt("skillPoints"), t.getInt("spentSkillPoints"), levels, t.getInt("vanillaXpRemainder"), t.getInt("dailyExhaustionGrowths"), t.getLong("exhaustionDay"), t.getInt("manaMilestoneMask"));
    }

    public static void init(Player player) {
        CompoundTag t = tagRaw(player);
        if (!t.contains("magicProgressInitialized")) {
            t.putBoolean("magicProgressInitialized", true);
            t.putInt("magicLevel", 0);
            t.putLong("magicExperience", 0L);
            t.putInt("skillPoints", INITIAL_SKILL_POINTS);
            t.putInt("spentSkillPoints", 0);
            t.putInt("vanillaXpRemainder", 0);
            t.putInt("dailyExhaustionGrowths", 0);
            // Long.MIN_VALUE never equals a real day, so the first rollExhaustionGrowth resets the
            // daily counter.
            t.putLong("exhaustionDay", Long.MIN_VALUE);
            t.putInt("manaMilestoneMask", 0);
            t.put(SKILLS, new CompoundTag());
        }
        // Runs on every call, even when the defaults already exist.
        applySkillEffects(player);
    }

    /**
     * The requirement doubles each level: 64 at level 0, 128 at level 1, up to 64 << 14 =
     * 1,048,576 at level 14. Out-of-range levels give 0.
     */
    public static int requirementForNextLevel(int currentLevel) {
        return currentLevel < 0 || currentLevel >= MAX_MAGIC_LEVEL ? 0 : 64 << currentLevel;
    }

    /**
     * The cost rises by one every three ranks and caps at 4: ranks 0–2 cost 1, 3–5 cost 2, 6–8
     * cost 3 and 9–19 cost 4, so a full skill costs 62. Rank 20 and invalid ranks return 0, which
     * blocks the upgrade.
     */
    public static int skillCostForNextRank(int currentRank) {
        return currentRank < 0 || currentRank >= MAX_SKILL_LEVEL ? 0 : Math.min(4, (currentRank / 3) + 1);
    }

    /**
     * Points are granted on reaching a level, in bands of three: 2, 4, 8, 16, then 32 from level
     * 13 on. Going from 0 to 15 gives 186 in total.
     */
    public static int pointsAwardedForLevel(int level) {
        if (level <= 0) return 0;
        if (level <= 3) return 2;
        if (level <= 6) return 4;
        if (level <= 9) return 8;
        if (level <= 12) return 16;
        return 32;
    }

    /**
     * Returns false with no change for a null skill, a maxed rank or too few points. On success
     * the cost moves from skillPoints to spentSkillPoints, so resetSkills can refund it exactly.
     */
    public static boolean upgradeSkill(ServerPlayer player, Skill skill) {
        if (skill == null) return false;
        CompoundTag t = tag(player);
        CompoundTag skills = t.getCompound(SKILLS);
        int current = Math.max(0, Math.min(MAX_SKILL_LEVEL, skills.getInt(skill.id())));
        int cost = skillCostForNextRank(current);
        if (cost <= 0 || t.getInt("skillPoints") < cost) return false;
        skills.putInt(skill.id(), current + 1);
        // getCompound returns a new empty tag when the key is missing, so the compound is put back
        // to keep the new rank.
        t.put(SKILLS, skills);
        t.putInt("skillPoints", t.getInt("skillPoints") - cost);
        t.putInt("spentSkillPoints", t.getInt("spentSkillPoints") + cost);
        applySkillEffects(player);
        awardAdvancement(player, "first_skill");
        awardSkillAdvancements(player);
        return true;
    }

    /**
     * Rescans every rank: any skill at 20 awards skill_maxed, and all skills at rank 1 or more
     * award all_skills.
     */
    private static void awardSkillAdvancements(ServerPlayer player) {
        CompoundTag skills = tag(player).getCompound(SKILLS);
        boolean anyMaxed = false;
        boolean allStarted = true;
        for (Skill skill : Skill.values()) {
            int level = skills.getInt(skill.id());
            if (level >= MAX_SKILL_LEVEL) anyMaxed = true;
            if (level < 1) allStarted = false;
        }
        if (anyMaxed) awardAdvancement(player, "skill_maxed");
        if (allStarted) awardAdvancement(player, "all_skills");
    }

    /**
     * Sets all ranks to 20 and the level to 15, recording 62 × 8 = 496 points as spent. A later
     * resetSkills refunds 496, and any unspent points are set to 0 here.
     */
    public static void maxAllSkills(ServerPlayer player) {
        CompoundTag t = tag(player);
        CompoundTag skills = new CompoundTag();
        int spent = 0;
        for (Skill skill : Skill.values()) {
            skills.putInt(skill.id(), MAX_SKILL_LEVEL);
            for (int rank = 0; rank < MAX_SKILL_LEVEL; rank++) spent += skillCostForNextRank(rank);
        }
        t.put(SKILLS, skills);
        t.putInt("spentSkillPoints", spent);
        t.putInt("skillPoints", 0);
        t.putInt("magicLevel", MAX_MAGIC_LEVEL);
        t.putLong("magicExperience", 0L);
        applySkillEffects(player);
    }

    /**
     * Refunds every spent point and clears all ranks. With nothing spent it returns false and
     * changes nothing.
     */
    public static boolean resetSkills(ServerPlayer player) {
        CompoundTag t = tag(player);
        int spent = t.getInt("spentSkillPoints");
        if (spent <= 0) return false;
        t.put(SKILLS, new CompoundTag());
        t.putInt("skillPoints", t.getInt("skillPoints") + spent);
        t.putInt("spentSkillPoints", 0);
        applySkillEffects(player);
        return true;
    }

    /**
     * Example: level 0 with 0 experience, plus 200. It pays 64 (level 1, 136 left), then 128
     * (level 2, 8 left), then stops at 256. Each level grants 2 points, a chat message and
     * advancements.
     */
    public static void addMagicExperience(ServerPlayer player, long amount) {
        if (amount <= 0) return;
        CompoundTag t = tag(player);
        int level = t.getInt("magicLevel");
        long experience = t.getLong("magicExperience") + amount;
        while (level < MAX_MAGIC_LEVEL) {
            int required = requirementForNextLevel(level);
            if (experience < required) break;
            experience -= required;
            level++;
            t.putInt("skillPoints", t.getInt("skillPoints") + pointsAwardedForLevel(level));
            player.displayClientMessage(Component.translatable("message.dimensional_mana.magic_level_up", level, pointsAwardedForLevel(level)), false);
            awardLevelAdvancements(player, level);
        }
        t.putInt("magicLevel", level);
        // At the cap no experience is kept. The overflow, clamped to int range, goes to ManaEvents
        // and the stored value becomes 0.
        if (level >= MAX_MAGIC_LEVEL && experience > 0) {
            int vanillaExperience = (int) Math.min(Integer.MAX_VALUE, experience);
            experience = 0;
            ManaEvents.addConvertedVanillaExperience(player, vanillaExperience);
        }
        t.putLong("magicExperience", experience);
    }

    /**
     * Checks every threshold up to the new level, so lower milestones are awarded too.
     */
    private static void awardLevelAdvancements(ServerPlayer player, int level) {
        if (level >= 1) awardAdvancement(player, "magic_level_1");
        if (level >= 5) awardAdvancement(player, "magic_level_5");
        if (level >= 10) awardAdvancement(player, "magic_level_10");
        if (level >= MAX_MAGIC_LEVEL) awardAdvancement(player, "magic_level_15");
    }

    /**
     * Every 4 vanilla experience gives one roll with a 95.6% chance of 1 magic experience, and the
     * remainder carries over. Example: remainder 3 plus 6 gives 9, so 2 rolls and a new remainder
     * of 1.
     */
    public static void recordVanillaExperience(ServerPlayer player, int amount) {
        if (amount <= 0) return;
        CompoundTag t = tag(player);
        int total = t.getInt("vanillaXpRemainder") + amount;
        int attempts = total / 4;
        t.putInt("vanillaXpRemainder", total % 4);
        int awarded = 0;
        for (int i = 0; i < attempts; i++) if (player.getRandom().nextDouble() < 0.956D) awarded++;
        addMagicExperience(player, awarded);
    }

    public static void recordSpellCast(ServerPlayer player) {
        addMagicExperience(player, 1L);
    }

    public static void addSkillPoints(ServerPlayer player, int amount) {
        if (amount <= 0) return;
        CompoundTag t = tag(player);
        t.putInt("skillPoints", t.getInt("skillPoints") + amount);
    }

    /**
     * Bit i marks milestone i as paid, and newMask is written once after the loop. Example: a
     * first call with 1200 mana sets bits 0–2 (mask 7) and grants 150 + 300 + 1000 experience.
     */
    public static void checkManaMilestones(ServerPlayer player, double mana) {
        CompoundTag t = tag(player);
        int mask = t.getInt("manaMilestoneMask");
        int newMask = mask;
        for (int i = 0; i < MANA_MILESTONES.length; i++) {
            int bit = 1 << i;
            if (mana >= MANA_MILESTONES[i] && (mask & bit) == 0) {
                newMask |= bit;
                addMagicExperience(player, MANA_MILESTONE_XP[i]);
                player.displayClientMessage(Component.translatable("message.dimensional_mana.mana_milestone", MANA_MILESTONES[i], MANA_MILESTONE_XP[i]), false);
                switch (MANA_MILESTONES[i]) {
                    case 200 -> awardAdvancement(player, "mana_200");
                    case 500 -> awardAdvancement(player, "mana_500");
                    case 1000 -> awardAdvancement(player, "mana_1000");
                    case 2000 -> awardAdvancement(player, "mana_2000");
                    case 5000 -> awardAdvancement(player, "mana_5000");
                    case 10000 -> awardAdvancement(player, "mana_10000");
                }
            }
        }
        t.putInt("manaMilestoneMask", newMask);
    }

    /**
     * The count is kept per world day (day time / 24000), with at most 4 non-zero growths per day.
     * A roll gives 16 at 0.5%, 4 at 29%, 1 at 50% and 0 otherwise. Zero results do not use up the
     * daily count.
     */
    public static double rollExhaustionGrowth(ServerPlayer player) {
        CompoundTag t = tag(player);
        long day = player.level().getDayTime() / 24_000L;
        if (t.getLong("exhaustionDay") != day) {
            t.putLong("exhaustionDay", day);
            t.putInt("dailyExhaustionGrowths", 0);
        }
        int count = t.getInt("dailyExhaustionGrowths");
        if (count >= 4) return 0.0D;
        double roll = player.getRandom().nextDouble();
        double growth = roll < 0.005D ? 16.0D : roll < 0.295D ? 4.0D : roll < 0.795D ? 1.0D : 0.0D;
        if (growth > 0.0D) t.putInt("dailyExhaustionGrowths", count + 1);
        return growth;
    }

    /**
     * Raises base max mana by tier: lesser 48 the first time and 24 after, medium 96 then 64,
     * advanced 192 then 144. Unknown tiers return without writing. If only the older boolean key
     * is present, the count is taken as 1.
     */
    public static void applyInsight(ServerPlayer player, String tier) {
        CompoundTag t = tag(player);
        String normalized = tier.toLowerCase(Locale.ROOT);
        String oldKey = "insight_" + normalized;
        String countKey = "insight_count_" + normalized;
        int count = t.contains(countKey) ? t.getInt(countKey) : t.getBoolean(oldKey) ? 1 : 0;
        int amount = switch (normalized) {
            case "lesser" -> count == 0 ? 48 : 24;
            case "medium" -> count == 0 ? 96 : 64;
            case "advanced" -> count == 0 ? 192 : 144;
            default -> 0;
        };
        if (amount <= 0) return;
        t.putBoolean(oldKey, true);
        t.putInt(countKey, count + 1);
        ManaData.increaseBaseMaxMana(player, amount);
        player.displayClientMessage(Component.translatable("message.dimensional_mana.spell_insight", amount), false);
    }

    /**
     * Writes each attribute base from the stored ranks, so repeated calls are harmless. Example:
     * spell power rank 5 gives 1 + 5 × 6 = 31. MANA and BATTLE_QI are scaled through the
     * multiplier methods instead.
     */
    public static void applySkillEffects(Player player) {
        Snapshot data = getWithoutInit(player);
        SpellAttributes.setSkillBase(player, SpellAttributes.SPELL_RESISTANCE, data.skill(Skill.SPELL_RESISTANCE) * 0.02D);
        SpellAttributes.setSkillBase(player, SpellAttributes.SPELL_POWER, 1.0D + data.skill(Skill.SPELL_POWER) * 6.0D);
        SpellAttributes.setSkillBase(player, SpellAttributes.SPELL_HASTE, 1.0D + data.skill(Skill.SPELL_HASTE) * 0.03D);
        SpellAttributes.setSkillBase(player, SpellAttributes.SPELL_CRIT_CHANCE, 0.005D + data.skill(Skill.SPELL_CRIT_CHANCE) * 0.01D);
        SpellAttributes.setSkillBase(player, SpellAttributes.SPELL_CRIT_DAMAGE, 0.5D + data.skill(Skill.SPELL_CRIT_DAMAGE) * 0.025D);
        SpellAttributes.setSkillBase(player, SpellAttributes.MANA_COST_REDUCTION, data.skill(Skill.MANA_COST_REDUCTION) * 0.02D);
    }

    /**
     * Each rank adds 2%, so rank 20 gives 1.4.
     */
    public static double maxManaMultiplier(Player player) { return 1.0D + get(player).skill(Skill.MANA) * 0.02D; }
    public static double maxBattleQiMultiplier(Player player) { return 1.0D + get(player).skill(Skill.BATTLE_QI) * 0.02D; }

    private static Snapshot getWithoutInit(Player player) {
        CompoundTag t = tagRaw(player);
        int[] levels = new int[Skill.values().length];
        CompoundTag skills = t.getCompound(SKILLS);
        for (Skill skill : Skill.values()) levels[skill.ordinal()] = skills.getInt(skill.id());
        return new Snapshot(t.getInt("magicLevel"), t.getLong("magicExperience"), t.getInt("skillPoints"), t.getInt("spentSkillPoints"), levels, t.getInt("vanillaXpRemainder"), t.getInt("dailyExhaustionGrowths"), t.getLong("exhaustionDay"), t.getInt("manaMilestoneMask"));
    }

    public static void awardAdvancement(ServerPlayer player, String path) {
        awardAdvancementCriterion(player, path, "done");
    }

    /**
     * Looks up dimensional_mana:<path>. If no such advancement is loaded, nothing happens.
     */
    public static void awardAdvancementCriterion(ServerPlayer player, String path, String criterion) {
        AdvancementHolder holder = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("dimensional_mana", path));
        if (holder != null) player.getAdvancements().award(holder, criterion);
    }

    /**
     * The order is mana data first, then the progression defaults, then the migrated root.
     */
    private static CompoundTag tag(Player player) {
        ManaData.init(player);
        initIfNeeded(player);
        return tagRaw(player);
    }

    private static void initIfNeeded(Player player) {
        CompoundTag t = tagRaw(player);
        if (!t.contains("magicProgressInitialized")) init(player);
    }

    private static CompoundTag tagRaw(Player player) {
        ManaData.init(player);
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        migrateLegacySkillIds(root);
        return root;
    }

    /**
     * Runs on every raw read. If both keys exist, the battle_qi value is kept and aura is removed.
     */
    private static void migrateLegacySkillIds(CompoundTag root) {
        if (!root.contains(SKILLS)) return;
        CompoundTag skills = root.getCompound(SKILLS);
        if (!skills.contains("aura")) return;
        if (!skills.contains("battle_qi")) skills.putInt("battle_qi", skills.getInt("aura"));
        skills.remove("aura");
        root.put(SKILLS, skills);
    }
}
