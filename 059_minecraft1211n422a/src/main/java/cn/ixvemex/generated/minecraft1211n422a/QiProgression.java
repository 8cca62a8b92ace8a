/*
 * Stores each player's qi progression in a compound tag inside the player's persistent data:
 * level, experience, skill points, six skill ranks, three learnable abilities and three ability
 * slots. get() reads that tag into an immutable-style Snapshot, clamping ranks and the selected
 * slot. The ServerPlayer mutators edit the tag in place and then call sync() to push the new state
 * to the client. Every read and write goes through tag(), which runs ManaData.init and then this
 * class's own one-time initialisation first, so callers need no setup order.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class QiProgression {
  public static final int MAX_QI_LEVEL = 15;
  public static final int MAX_SKILL_LEVEL = 20;
  public static final int INITIAL_SKILL_POINTS = 6;
  public static final int SLOT_COUNT = 3;
  public static final int BATTLE_QI_PER_RANK = 10;
  public static final int MELEE_EXPERIENCE_PER_DAMAGE = 1;
  public static final int KILL_EXPERIENCE = 10;
  public static final int PERFECT_PARRY_EXPERIENCE = 20;

  /**
   * Name of the root compound in the player's persistent data; every other key in this class lives
   * inside it.
   */
  private static final String ROOT = "DimensionalMana";
  private static final String SKILLS = "qiSkills";
  private static final String ABILITIES = "qiAbilities";
  private static final String SLOTS = "qiSlots";
  private static final String SELECTED_SLOT = "qiSelectedSlot";
  private static final String INITIALIZED = "qiProgressInitialized";

  /**
   * A skill's ordinal indexes Snapshot.skills, and its id is the key of its rank inside the skills
   * compound.
   */
  public enum Skill {
    BATTLE_QI("battle_qi", "gui.dimensional_mana.qi_skill.battle_qi"),
    IRON_WALL("iron_wall", "gui.dimensional_mana.qi_skill.iron_wall"),
    MIKIRI("mikiri", "gui.dimensional_mana.qi_skill.mikiri"),
    RECOVERY("recovery", "gui.dimensional_mana.qi_skill.recovery"),
    SWORD_AURA("sword_aura", "gui.dimensional_mana.qi_skill.sword_aura"),
    EXECUTE("execute", "gui.dimensional_mana.qi_skill.execute");

    private final String id;
    private final String translation;

    Skill(String id, String translation) {
      this.id = id;
      this.translation = translation;
    }

    public String id() { return id; }
    public String translation() { return translation; }

    /**
     * Lower-cases the input with Locale.ROOT before matching, so "IRON_WALL" finds IRON_WALL; a
     * null or unknown id gives null.
     */
    public static Skill byId(String id) {
      if (id == null) return null;
      return Arrays.stream(values()).filter(skill -> skill.id.equals(id.toLowerCase(java.util.Locale.ROOT)))
        .findFirst().orElse(null);
    }
  }

  /**
   * The id is the key used both in the abilities compound and in slot entries; cost is only read
   * here by the skill book tooltip.
   */
  public enum Ability {
    IAI_SLASH("iai_slash", 30),
    FLASH_STEP("flash_step", 20),
    SWORD_QI("sword_qi", 40);

    private final String id;
    private final int cost;

    Ability(String id, int cost) {
      this.id = id;
      this.cost = cost;
    }

    public String id() { return id; }
    public int cost() { return cost; }
    public String translation() { return "gui.dimensional_mana.qi_ability." + id; }
    public String manualId() { return id + "_manual"; }

    public static Ability byId(String id) {
      if (id == null) return null;
      return Arrays.stream(values()).filter(ability -> ability.id.equals(id.toLowerCase(java.util.Locale.ROOT)))
        .findFirst().orElse(null);
    }
  }

  /**
   * Arrays are indexed by enum ordinal. An empty slot holds "" because missing tag strings read as
   * empty.
   */
  public record Snapshot(int level, long experience, int skillPoints, int spentSkillPoints, int[] skills,
      boolean[] abilities, String[] slots, int selectedSlot) {
    public int skill(Skill skill) { return skills[skill.ordinal()]; }
    public boolean learned(Ability ability) { return abilities[ability.ordinal()]; }
    public Ability selected() { return abilityAt(selectedSlot); }
    /**
     * Gives null for an out-of-range index, and also for an empty or unrecognised slot string,
     * because byId finds no match.
     */
    public Ability abilityAt(int slot) { return slot >= 0 && slot < slots.length ? Ability.byId(slots[slot]) : null; }
    public int slotOf(Ability ability) {
      if (ability == null) return -1;
      for (int i = 0; i < slots.length; i++) if (ability.id().equals(slots[i])) return i;
      return -1;
    }
  }

  /**
   * Missing keys read as 0, false or "", so partial or old data still yields a full Snapshot.
   */
  public static Snapshot get(Player player) {
    CompoundTag t = tag(player);
    int[] skills = new int[Skill.values().length];
    CompoundTag skillTag = t.getCompound(SKILLS);
    for (Skill skill : Skill.values()) skills[skill.ordinal()] = Math.max(0, Math.min(MAX_SKILL_LEVEL, skillTag.getInt(skill.id())));

    boolean[] abilities = new boolean[Ability.values().length];
    CompoundTag abilityTag = t.getCompound(ABILITIES);
    for (Ability ability : Ability.values()) abilities[ability.ordinal()] = abilityTag.getBoolean(ability.id());

    String[] slots = new String[SLOT_COUNT];
    CompoundTag slotTag = t.getCompound(SLOTS);
    for (int i = 0; i < SLOT_COUNT; i++) slots[i] = slotTag.getString(Integer.toString(i));
    // Clamps stored values into 0..2, so a corrupt value of 7 selects slot 2.
    int selected = Math.max(0, Math.min(SLOT_COUNT - 1, t.getInt(SELECTED_SLOT)));
    return new Snapshot(t.getInt("qiLevel"), t.getLong("qiExperience"), t.getInt("qiSkillPoints"),
      t.getInt("qiSpentSkillPoints"), skills, abilities, slots, selected);
  }

  /**
   * Idempotent: the INITIALIZED flag stops the defaults from overwriting progress. It uses tagRaw
   * rather than tag, because tag itself calls init.
   */
  public static void init(Player player) {
    ManaData.init(player);
    CompoundTag t = tagRaw(player);
    if (!t.getBoolean(INITIALIZED)) {
      t.putBoolean(INITIALIZED, true);
      t.putInt("qiLevel", 0);
      t.putLong("qiExperience", 0L);
      t.putInt("qiSkillPoints", INITIAL_SKILL_POINTS);
      t.putInt("qiSpentSkillPoints", 0);
      t.putInt(SELECTED_SLOT, 0);
      t.put(SKILLS, new CompoundTag());
      t.put(ABILITIES, new CompoundTag());
      t.put(SLOTS, new CompoundTag());
    }
  }

  /**
   * Doubles per level from 64: level 0 needs 64, level 3 needs 512, level 14 needs 1,048,576. At
   * the cap, 0 means no further level.
   */
  public static int requirementForNextLevel(int currentLevel) {
    if (currentLevel < 0 || currentLevel >= MAX_QI_LEVEL) return 0;
    return 64 << currentLevel;
  }

  /**
   * Ranks 0-2 cost 1, 3-5 cost 2, 6-8 cost 3, and 9-19 cost the cap of 4, which is 62 points from
   * 0 to 20. Maxed ranks give 0, which upgradeSkill treats as refusal.
   */
  public static int skillCostForNextRank(int currentRank) {
    if (currentRank < 0 || currentRank >= MAX_SKILL_LEVEL) return 0;
    return Math.min(4, currentRank / 3 + 1);
  }

  /**
   * Points granted on reaching a level: 2 for levels 1-3, doubling every three levels up to 32
   * from level 13 on.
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
   * Non-positive amounts are ignored. Experience is always stored, but the client is synced only
   * when at least one level was gained.
   */
  public static void addExperience(ServerPlayer player, int amount) {
    if (player == null || amount <= 0) return;
    CompoundTag t = tag(player);
    int level = t.getInt("qiLevel");
    long experience = t.getLong("qiExperience") + amount;
    boolean changed = false;

    // Carries leftover experience through several levels. From level 0 with 200 added: 200-64=136
    // at level 1, 136-128=8 at level 2, then 256 is needed, so it stops.
    while (level < MAX_QI_LEVEL) {
      int required = requirementForNextLevel(level);
      if (required <= 0 || experience < required) break;
      experience -= required;
      level++;
      int points = pointsAwardedForLevel(level);
      t.putInt("qiSkillPoints", t.getInt("qiSkillPoints") + points);
      changed = true;
      player.displayClientMessage(Component.translatable("message.dimensional_mana.qi_level_up", level, points), false);
    }
    t.putInt("qiLevel", level);
    // At the cap, surplus experience is discarded rather than accumulated.
    t.putLong("qiExperience", level >= MAX_QI_LEVEL ? 0L : experience);
    if (changed) sync(player);
  }


  /**
   * Spent is the full 0-to-20 cost summed once per skill: 62 x 6 = 372. Unspent points are zeroed.
   */
  public static void maxAll(ServerPlayer player) {
    if (player == null) return;
    CompoundTag t = tag(player);
    CompoundTag skills = new CompoundTag();
    int spent = 0;
    for (Skill skill : Skill.values()) {
      skills.putInt(skill.id(), MAX_SKILL_LEVEL);
      for (int rank = 0; rank < MAX_SKILL_LEVEL; rank++) spent += skillCostForNextRank(rank);
    }
    t.put(SKILLS, skills);
    t.putInt("qiSpentSkillPoints", spent);
    t.putInt("qiSkillPoints", 0);
    t.putInt("qiLevel", MAX_QI_LEVEL);
    t.putLong("qiExperience", 0L);

    CompoundTag abilities = new CompoundTag();
    CompoundTag slots = new CompoundTag();
    Ability[] values = Ability.values();
    // With three abilities and three slots, each ability lands in the slot of its ordinal.
    for (int i = 0; i < values.length; i++) {
      abilities.putBoolean(values[i].id(), true);
      if (i < SLOT_COUNT) slots.putString(Integer.toString(i), values[i].id());
    }
    t.put(ABILITIES, abilities);
    t.put(SLOTS, slots);
    t.putInt(SELECTED_SLOT, 0);
    sync(player);
  }

  /**
   * Refuses a null skill, a rank already at 20, or too few points. The current rank is clamped the
   * same way get() clamps it.
   */
  public static boolean upgradeSkill(ServerPlayer player, Skill skill) {
    if (player == null || skill == null) return false;
    CompoundTag t = tag(player);
    CompoundTag skillTag = t.getCompound(SKILLS);
    int current = Math.max(0, Math.min(MAX_SKILL_LEVEL, skillTag.getInt(skill.id())));
    int cost = skillCostForNextRank(current);
    if (cost <= 0 || t.getInt("qiSkillPoints") < cost) return false;
    skillTag.putInt(skill.id(), current + 1);
    // Put back because getCompound can return a new detached tag when the key is absent, and edits
    // to that tag would otherwise be lost.
    t.put(SKILLS, skillTag);
    t.putInt("qiSkillPoints", t.getInt("qiSkillPoints") - cost);
    t.putInt("qiSpentSkillPoints", t.getInt("qiSpentSkillPoints") + cost);
    sync(player);
    return true;
  }

  /**
   * Returns false if the ability is already learned; the skill book uses that to decide whether to
   * consume itself.
   */
  public static boolean learn(ServerPlayer player, Ability ability) {
    if (player == null || ability == null) return false;
    CompoundTag tag = tag(player);
    if (tag.getCompound(ABILITIES).getBoolean(ability.id())) return false;
    CompoundTag abilities = tag.getCompound(ABILITIES);
    abilities.putBoolean(ability.id(), true);
    tag.put(ABILITIES, abilities);
    // Newly learned abilities take the first empty slot without changing the selected slot.
    autoAssign(tag, ability);
    sync(player);
    return true;
  }

  /**
   * Empties the slot but leaves the selected index alone, so selected() may then return null.
   */
  public static void clearSlot(ServerPlayer player, int slot) {
    if (player == null || slot < 0 || slot >= SLOT_COUNT) return;
    CompoundTag t = tag(player);
    CompoundTag slots = t.getCompound(SLOTS);
    slots.remove(Integer.toString(slot));
    t.put(SLOTS, slots);
    sync(player);
  }

  public static boolean assign(ServerPlayer player, Ability ability, int slot) {
    if (player == null || ability == null || slot < 0 || slot >= SLOT_COUNT) return false;
    CompoundTag t = tag(player);
    if (!t.getCompound(ABILITIES).getBoolean(ability.id())) return false;
    CompoundTag slots = t.getCompound(SLOTS);
    // Clears any other slot holding this ability, so an ability occupies at most one slot, then
    // selects the target slot.
    for (int i = 0; i < SLOT_COUNT; i++) if (ability.id().equals(slots.getString(Integer.toString(i)))) slots.remove(Integer.toString(i));
    slots.putString(Integer.toString(slot), ability.id());
    t.put(SLOTS, slots);
    t.putInt(SELECTED_SLOT, slot);
    sync(player);
    return true;
  }

  /**
   * Refuses to select an empty slot.
   */
  public static boolean selectSlot(ServerPlayer player, int slot) {
    if (player == null || slot < 0 || slot >= SLOT_COUNT) return false;
    CompoundTag t = tag(player);
    if (t.getCompound(SLOTS).getString(Integer.toString(slot)).isBlank()) return false;
    t.putInt(SELECTED_SLOT, slot);
    sync(player);
    return true;
  }

  /**
   * Does nothing if the ability is already slotted or if all three slots are full.
   */
  private static void autoAssign(CompoundTag tag, Ability ability) {
    CompoundTag slots = tag.getCompound(SLOTS);
    for (int i = 0; i < SLOT_COUNT; i++) if (ability.id().equals(slots.getString(Integer.toString(i)))) return;
    for (int i = 0; i < SLOT_COUNT; i++) {
      if (slots.getString(Integer.toString(i)).isBlank()) {
        slots.putString(Integer.toString(i), ability.id());
        tag.put(SLOTS, slots);
        return;
      }
    }
  }

  /**
   * Each bonus reads a fresh Snapshot and scales linearly with rank. At rank 20: 200 battle qi,
   * 0.4 parry reduction, 1.0 vulnerability, 2.0 condense bonus, a 2.0 sword aura multiplier and a
   * 0.2 execute threshold.
   */
  public static int bonusMaxBattleQi(Player player) { return player == null ? 0 : get(player).skill(Skill.BATTLE_QI) * BATTLE_QI_PER_RANK; }
  public static double parryReductionBonus(Player player) { return player == null ? 0.0D : get(player).skill(Skill.IRON_WALL) * 0.02D; }
  public static double vulnerabilityBonus(Player player) { return player == null ? 0.0D : get(player).skill(Skill.MIKIRI) * 0.05D; }
  public static double condenseBonusPerPoint(Player player) { return player == null ? 0.0D : get(player).skill(Skill.RECOVERY) * 0.10D; }
  public static double swordAuraMultiplier(Player player) { return player == null ? 1.0D : 1.0D + get(player).skill(Skill.SWORD_AURA) * 0.05D; }
  public static double executeThreshold(Player player) { return player == null ? 0.0D : get(player).skill(Skill.EXECUTE) * 0.01D; }
  public static Ability selectedAbility(Player player) { return player == null ? null : get(player).selected(); }

  public static void sync(ServerPlayer player) { QiSyncPayload.send(player); }

  /**
   * Runs ManaData.init before reading the root compound, and initialises the qi defaults on first
   * access.
   */
  private static CompoundTag tag(Player player) {
    ManaData.init(player);
    CompoundTag t = tagRaw(player);
    if (!t.getBoolean(INITIALIZED)) init(player);
    return t;
  }

  private static CompoundTag tagRaw(Player player) {
    return player.getPersistentData().getCompound(ROOT);
  }

  private QiProgression() {}
}
