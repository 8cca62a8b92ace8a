// Stand-in for Minecraft's Tiers: the vanilla tool materials that the mods name, with vanilla's values.
package net.minecraft.world.item;

/**
 * Enchantability 0 and no repair ingredient here, unlike Minecraft.
 */
public enum Tiers implements Tier {
    WOOD(0, 59, 2.0F, 0.0F),
    STONE(1, 131, 4.0F, 1.0F),
    DIAMOND(3, 1561, 8.0F, 3.0F),
    IRON(2, 250, 6.0F, 2.0F),
    GOLD(0, 32, 12.0F, 0.0F),
    NETHERITE(4, 2031, 9.0F, 4.0F);

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;

    Tiers(int level, int uses, float speed, float damage) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
    }

    /** The tier's mining level: wood and gold 0, stone 1, iron 2, diamond 3, netherite 4. */
    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }
}
