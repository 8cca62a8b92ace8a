/*
 * Enumerates six saw tiers, each carrying the vanilla Tier stats plus grind damage, an execute
 * ratio and four behavior flags that ChainsawItem reads. IRON, DIAMOND and NETHERITE set no flags
 * and a zero execute ratio; ANCIENT adds LOST behavior, ROYALTY adds frenzy, and APOCALYPSE sets
 * all four flags.
 */
package cn.ixvemex.generated.chainsawarsenal;

import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

@SuppressWarnings("deprecation")
public enum ChainsawTier implements Tier {
    IRON(2, 500, 2.0F, 14, 1.5F, () -> Ingredient.m_43929_(Items.f_42416_), 0.0F, false, false, false, false),
    DIAMOND(3, 900, 3.0F, 10, 1.9F, () -> Ingredient.m_43929_(Items.f_42415_), 0.0F, false, false, false, false),
    NETHERITE(4, 1200, 4.0F, 15, 2.3F, () -> Ingredient.m_43929_(Items.f_42418_), 0.0F, false, false, false, false),
    ANCIENT(4, 1500, 5.0F, 20, 3.2F, () -> Ingredient.m_43929_(ModItems.ANCIENT_POWER_CORE.get()), 0.15F, true, false, false, false),
    ROYALTY(4, 2200, 5.0F, 25, 4.2F, () -> Ingredient.m_43929_(ModItems.ANCIENT_POWER_CORE.get()), 0.2F, true, true, false, false),
    APOCALYPSE(4, 3000, 5.0F, 30, 5.2F, () -> Ingredient.m_43929_(ModItems.MAGIC_CORE.get()), 0.2F, true, true, true, true);

    private final int level;
    private final int uses;
    private final float attackBonus;
    private final int enchantmentValue;
    private final float grindDamage;
    private final float executeRatio;
    private final boolean lost;
    private final boolean frenzy;
    private final boolean magicGrind;
    private final boolean trueDamage;
    private final Supplier<Ingredient> repair;

    /**
     * Arguments are positional, and repair comes before executeRatio, unlike the field order; e.g.
     * ROYALTY passes 4.2 grind damage, then its repair supplier, then a 0.2 execute ratio.
     */
    ChainsawTier(int level, int uses, float attackBonus, int enchantmentValue, float grindDamage,
                 Supplier<Ingredient> repair, float executeRatio, boolean lost, boolean frenzy,
                 boolean magicGrind, boolean trueDamage) {
        this.level = level;
        this.uses = uses;
        this.attackBonus = attackBonus;
        this.enchantmentValue = enchantmentValue;
        this.grindDamage = grindDamage;
        this.repair = repair;
        this.executeRatio = executeRatio;
        this.lost = lost;
        this.frenzy = frenzy;
        this.magicGrind = magicGrind;
        this.trueDamage = trueDamage;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6624_() {
        // The same constant for every tier, independent of the constructor values.
        return 1.2F;
    }

    @Override
    public float m_6631_() {
        return attackBonus;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public int m_6601_() {
        return enchantmentValue;
    }

    @Override
    public Ingredient m_6282_() {
        // Calls the supplier on each request, so ModItems entries are read then rather than during
        // enum initialization.
        return repair.get();
    }

    public float grindDamage() {
        return grindDamage;
    }

    public boolean isLost() {
        return lost;
    }

    /** Fraction of max HP below which LOST tiers erase a target outright. */
    public float executeRatio() {
        // Only consulted when isLost is true; non-LOST tiers store 0.
        return executeRatio;
    }

    public boolean hasFrenzy() {
        return frenzy;
    }

    public boolean isMagicGrind() {
        return magicGrind;
    }

    public boolean hasTrueDamage() {
        return trueDamage;
    }
}
