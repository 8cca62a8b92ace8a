/*
 * Lists the five goblin kinds with their fixed stats: health range, battle qi and mana pools,
 * regeneration, capacity, render scale, hitbox size, attack damage, speed, body shape and texture.
 * The id builds the entity and spawn egg names, such as "goblin_chief" and
 * "goblin_chief_spawn_egg", and the texture location in the dimensional_mana namespace. byId maps
 * a stored string back to a variant.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.resources.ResourceLocation;

public enum GoblinVariant {
    /**
     * YOUNG is the only variant for which fights() is false; its health range is 16 to 24.
     */
    YOUNG("young", 16, 24, 100, 0, 0.0, 3, 0.55F, 0.33F, 0.99F, 2.0, 0.30, GoblinShape.YOUNG, "textures/entity/goblin_young.png"),
    WARRIOR("warrior", 50, 90, 800, 0, 4.0, 6, 0.85F, 0.51F, 1.53F, 5.0, 0.27, GoblinShape.ADULT, "textures/entity/goblin_warrior.png"),
    ARCHER("archer", 50, 90, 800, 0, 0.0, 6, 0.85F, 0.51F, 1.53F, 3.0, 0.27, GoblinShape.ADULT, "textures/entity/goblin_archer.png"),
    /**
     * SHAMAN is the only variant with a mana pool (1800) and no battle qi.
     */
    SHAMAN("shaman", 40, 70, 0, 1800, 5.0, 6, 0.85F, 0.51F, 1.53F, 3.0, 0.25, GoblinShape.ADULT, "textures/entity/goblin_shaman.png"),
    /**
     * CHIEF has by far the largest health range (300 to 500), scale, hitbox, capacity and damage.
     */
    CHIEF("chief", 300, 500, 1600, 0, 10.0, 12, 1.28F, 0.77F, 2.3F, 12.0, 0.26, GoblinShape.CHIEF, "textures/entity/goblin_chief.png");

    private final String id;
    private final int minHealth;
    private final int maxHealth;
    private final int battleQi;
    private final int mana;
    private final double regenPerSecond;
    private final int capacity;
    private final float scale;
    private final float width;
    private final float height;
    private final double attackDamage;
    private final double moveSpeed;
    private final GoblinShape shape;
    private final String texturePath;

    /**
     * Arguments are positional, so each enum entry must follow this exact order; swapping width
     * and height, for example, would not be caught by the compiler.
     */
    GoblinVariant(
            String id,
            int minHealth,
            int maxHealth,
            int battleQi,
            int mana,
            double regenPerSecond,
            int capacity,
            float scale,
            float width,
            float height,
            double attackDamage,
            double moveSpeed,
            GoblinShape shape,
            String texturePath) {
        this.id = id;
        this.minHealth = minHealth;
        this.maxHealth = maxHealth;
        this.battleQi = battleQi;
        this.mana = mana;
        this.regenPerSecond = regenPerSecond;
        this.capacity = capacity;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.attackDamage = attackDamage;
        this.moveSpeed = moveSpeed;
        this.shape = shape;
        this.texturePath = texturePath;
    }

    public String id() {
        return id;
    }

    public int minHealth() {
        return minHealth;
    }

    public int maxHealth() {
        return maxHealth;
    }

    public int battleQi() {
        return battleQi;
    }

    public int mana() {
        return mana;
    }

    public double regenPerSecond() {
        return regenPerSecond;
    }

    public int capacity() {
        return capacity;
    }

    public float scale() {
        return scale;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public double attackDamage() {
        return attackDamage;
    }

    public double moveSpeed() {
        return moveSpeed;
    }

    public GoblinShape shape() {
        return shape;
    }

    public String entityId() {
        return "goblin_" + id;
    }

    public String spawnEggId() {
        return entityId() + "_spawn_egg";
    }

    public ResourceLocation texture() {
        return ResourceLocation.fromNamespaceAndPath("dimensional_mana", texturePath);
    }

    public boolean fights() {
        return this != YOUNG;
    }

    /**
     * Scans the values in order and falls back to WARRIOR for any unknown id, including null,
     * because equals(null) is false.
     */
    public static GoblinVariant byId(String id) {
        for (GoblinVariant variant : values()) {
            if (variant.id.equals(id)) {
                return variant;
            }
        }
        return WARRIOR;
    }
}
