/*
 * Defines a fixed catalogue of NPC roles, each binding a string id, a MedievalFaction, five combat
 * values, three spell settings and an ordered list of spell ids. The constructor sets every value
 * once, and plain accessors read them back, so callers can look up a role's numbers with no shared
 * mutable state. Four predicates group the constants: knights and healers by explicit constant
 * lists, vampires by faction, and the boss by a single constant.
 */
package cn.ixvemex.generated.generatedmod.entity;

import java.util.List;

public enum MedievalRole {
    /**
     * Each constant passes its values in constructor order: id, faction, max health, armor, attack
     * damage, movement speed, follow range, spell level, spell cooldown, spell count, spell pool.
     * For example, VILLAGE_GUARD has 34.0 health and a spell count of 2 against a pool of 3.
     */
    VILLAGE_GUARD("village_guard", MedievalFaction.VILLAGE, 34.0D, 8.0D, 6.0D, 0.29D, 32.0D, 2, 100, 2, List.of("guiding_bolt", "fortify", "heal")),
    KNIGHT("knight", MedievalFaction.KNIGHT_ORDER, 40.0D, 10.0D, 7.0D, 0.30D, 36.0D, 2, 90, 2, List.of("divine_smite", "guiding_bolt", "fortify", "heal")),
    KNIGHT_CAPTAIN("knight_captain", MedievalFaction.KNIGHT_ORDER, 64.0D, 15.0D, 10.0D, 0.31D, 42.0D, 4, 72, 3, List.of("divine_smite", "guiding_bolt", "fortify", "healing_circle", "haste")),
    BANNER_KNIGHT("banner_knight", MedievalFaction.KNIGHT_ORDER, 96.0D, 20.0D, 13.0D, 0.32D, 48.0D, 7, 56, 5, List.of("sunbeam", "divine_smite", "greater_heal", "healing_circle", "fortify", "haste")),
    TEMPLAR_KNIGHT("templar_knight", MedievalFaction.HOLY_CHURCH, 76.0D, 20.0D, 12.0D, 0.29D, 42.0D, 6, 62, 4, List.of("sunbeam", "divine_smite", "guiding_bolt", "fortify", "cleanse")),
    HOSPITALER_KNIGHT("hospitaler_knight", MedievalFaction.HOLY_CHURCH, 60.0D, 16.0D, 7.0D, 0.28D, 40.0D, 6, 52, 5, List.of("greater_heal", "healing_circle", "cloud_of_regeneration", "fortify", "shield")),
    RANGER_KNIGHT("ranger_knight", MedievalFaction.NEUTRAL, 48.0D, 11.0D, 9.0D, 0.33D, 44.0D, 3, 82, 3, List.of("guiding_bolt", "root", "oakskin", "heal")),
    GUILD_KNIGHT("guild_knight", MedievalFaction.NEUTRAL, 52.0D, 13.0D, 9.0D, 0.31D, 40.0D, 3, 80, 3, List.of("divine_smite", "shield", "heal", "fortify")),
    LESSER_VAMPIRE("lesser_vampire", MedievalFaction.VAMPIRE, 46.0D, 8.0D, 8.0D, 0.32D, 40.0D, 3, 76, 3, List.of("ray_of_siphoning", "blood_needles", "blood_step", "blood_slash", "devour")),
    ELDER_VAMPIRE("elder_vampire", MedievalFaction.VAMPIRE, 112.0D, 16.0D, 14.0D, 0.35D, 52.0D, 8, 44, 6, List.of("ray_of_siphoning", "blood_needles", "blood_step", "blood_slash", "devour", "heartstop", "wither_skull")),
    VAMPIRE_HUNTER("vampire_hunter", MedievalFaction.HUNTER, 68.0D, 14.0D, 10.0D, 0.32D, 48.0D, 7, 52, 5, List.of("root", "greater_heal", "healing_circle", "oakskin", "guiding_bolt")),
    MISSIONARY("missionary", MedievalFaction.CORRUPTED_CHURCH, 54.0D, 10.0D, 5.0D, 0.28D, 40.0D, 6, 50, 5, List.of("greater_heal", "healing_circle", "cloud_of_regeneration", "fortify", "shield")),
    /**
     * CORRUPTED_POPE is the only constant for which isBoss returns true, and its 520.0 health is
     * far above the next highest, ELDER_VAMPIRE's 112.0.
     */
    CORRUPTED_POPE("corrupted_pope", MedievalFaction.CORRUPTED_CHURCH, 520.0D, 24.0D, 16.0D, 0.30D, 64.0D, 10, 34, 9, List.of("guiding_bolt", "divine_smite", "sunbeam", "fireball", "magma_bomb", "blaze_storm", "greater_heal", "fortify", "shield"));

    private final String id;
    private final MedievalFaction faction;
    private final double maxHealth;
    private final double armor;
    private final double attackDamage;
    private final double movementSpeed;
    private final double followRange;
    private final int spellLevel;
    private final int spellCooldown;
    /**
     * In every constant spellCount is at most the size of spellPool; the two are equal for
     * HOSPITALER_KNIGHT, VAMPIRE_HUNTER, MISSIONARY and CORRUPTED_POPE.
     */
    private final int spellCount;
    private final List<String> spellPool;

    MedievalRole(
        final String id,
        final MedievalFaction faction,
        final double maxHealth,
        final double armor,
        final double attackDamage,
        final double movementSpeed,
        final double followRange,
        final int spellLevel,
        final int spellCooldown,
        final int spellCount,
        final List<String> spellPool
    ) {
        this.id = id;
        this.faction = faction;
        this.maxHealth = maxHealth;
        this.armor = armor;
        this.attackDamage = attackDamage;
        this.movementSpeed = movementSpeed;
        this.followRange = followRange;
        this.spellLevel = spellLevel;
        this.spellCooldown = spellCooldown;
        this.spellCount = spellCount;
        // List.copyOf gives an unmodifiable list and throws if the pool or any element is null, so
        // spellPool() can hand the list out without callers changing a role's spells.
        this.spellPool = List.copyOf(spellPool);
    }

    public String id() { return id; }
    public MedievalFaction faction() { return faction; }
    public double maxHealth() { return maxHealth; }
    public double armor() { return armor; }
    public double attackDamage() { return attackDamage; }
    public double movementSpeed() { return movementSpeed; }
    public double followRange() { return followRange; }
    public int spellLevel() { return spellLevel; }
    public int spellCooldown() { return spellCooldown; }
    public int spellCount() { return spellCount; }
    public List<String> spellPool() { return spellPool; }
    /**
     * Membership is by constant, not by faction: TEMPLAR_KNIGHT (HOLY_CHURCH), RANGER_KNIGHT and
     * GUILD_KNIGHT (NEUTRAL) count, while VILLAGE_GUARD does not, so a new knight role must be
     * added here by hand.
     */
    public boolean isKnight() { return this == KNIGHT || this == KNIGHT_CAPTAIN || this == BANNER_KNIGHT || this == TEMPLAR_KNIGHT || this == HOSPITALER_KNIGHT || this == RANGER_KNIGHT || this == GUILD_KNIGHT; }
    /**
     * Healers are chosen by constant, not by spell pool: KNIGHT carries heal yet returns false,
     * while BANNER_KNIGHT, a KNIGHT_ORDER role, returns true.
     */
    public boolean isHealer() { return this == HOSPITALER_KNIGHT || this == VAMPIRE_HUNTER || this == MISSIONARY || this == BANNER_KNIGHT; }
    /**
     * Unlike isKnight, this follows faction, so LESSER_VAMPIRE and ELDER_VAMPIRE both match, and
     * so would any added VAMPIRE-faction constant.
     */
    public boolean isVampire() { return faction == MedievalFaction.VAMPIRE; }
    public boolean isBoss() { return this == CORRUPTED_POPE; }
}
