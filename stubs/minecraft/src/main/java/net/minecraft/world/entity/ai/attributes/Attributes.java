// Stand-in for Minecraft's Attributes: some vanilla attributes.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** 1.21's gravity (Forge 1.20's entity_gravity): the downward pull a tick. */
    public static final Attribute GRAVITY = new Attribute("attribute.name.generic.gravity", 0.08D);
    public static final Attribute MAX_ABSORPTION = new Attribute("attribute.name.generic.max_absorption", 0.0D);
    // part 099 (trial dungeon): its gear affixes
    public static final Attribute BLOCK_INTERACTION_RANGE = new Attribute("attribute.name.player.block_interaction_range", 4.5D);
    public static final Attribute BURNING_TIME = new Attribute("attribute.name.generic.burning_time", 1.0D);
    public static final Attribute EXPLOSION_KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.explosion_knockback_resistance", 0.0D);
    public static final Attribute FALL_DAMAGE_MULTIPLIER = new Attribute("attribute.name.generic.fall_damage_multiplier", 1.0D);
    public static final Attribute LUCK = new Attribute("attribute.name.generic.luck", 0.0D);
    public static final Attribute MINING_EFFICIENCY = new Attribute("attribute.name.player.mining_efficiency", 0.0D);
    public static final Attribute BLOCK_BREAK_SPEED = new Attribute("attribute.name.player.block_break_speed", 1.0D);
    public static final Attribute OXYGEN_BONUS = new Attribute("attribute.name.generic.oxygen_bonus", 0.0D);
    public static final Attribute SAFE_FALL_DISTANCE = new Attribute("attribute.name.generic.safe_fall_distance", 3.0D);
    public static final Attribute SNEAKING_SPEED = new Attribute("attribute.name.player.sneaking_speed", 0.3D);
    public static final Attribute SWEEPING_DAMAGE_RATIO = new Attribute("attribute.name.player.sweeping_damage_ratio", 0.0D);
    public static final Attribute WATER_MOVEMENT_EFFICIENCY = new Attribute("attribute.name.generic.water_movement_efficiency", 0.0D);
    /**
     * Unlike the game, where armor is a ranged attribute between 0 and 30, as are most vanilla
     * attributes, each plain Attribute here keeps any value because its sanitizeValue returns what
     * it gets. Only MAX_HEALTH and SPAWN_REINFORCEMENTS_CHANCE are clamped.
     */
    public static final Attribute ARMOR = new Attribute("attribute.name.generic.armor", 0.0D);
    public static final Attribute ARMOR_TOUGHNESS = new Attribute("attribute.name.generic.armor_toughness", 0.0D);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.generic.attack_damage", 2.0D);
    public static final Attribute ATTACK_KNOCKBACK = new Attribute("attribute.name.generic.attack_knockback", 0.0D);
    public static final Attribute ATTACK_SPEED = new Attribute("attribute.name.generic.attack_speed", 4.0D);
    public static final Attribute MAX_HEALTH = new RangedAttribute("attribute.name.generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.generic.movement_speed", 0.1D);
    public static final Attribute STEP_HEIGHT = new Attribute("attribute.name.generic.step_height", 0.6D);
    public static final Attribute FLYING_SPEED = new Attribute("attribute.name.generic.flying_speed", 0.4D);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.generic.follow_range", 32.0D);
    public static final Attribute ENTITY_INTERACTION_RANGE = new Attribute("attribute.name.player.entity_interaction_range", 3.0D);
    public static final Attribute JUMP_STRENGTH = new Attribute("attribute.name.generic.jump_strength", 0.42D);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.knockback_resistance", 0.0D);
    public static final Attribute SCALE = new Attribute("attribute.name.generic.scale", 1.0D);

    private Attributes() {
    }
    // part 090 (nether army)
    public static final Attribute SPAWN_REINFORCEMENTS_CHANCE = new RangedAttribute("attribute.name.zombie.spawn_reinforcements", 0.0D, 0.0D, 1.0D);
}
