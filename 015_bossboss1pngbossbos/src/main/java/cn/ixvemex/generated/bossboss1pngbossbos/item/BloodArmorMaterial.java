/*
 * Supplies the single BLOOD armor material shared by every blood armor piece: per-type values,
 * fixed enchantability, equip sound, repair ingredient and name, with both float properties
 * returning 0.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/** 血魄套装（Blood）的护甲材质。 */
public enum BloodArmorMaterial implements ArmorMaterial {

    BLOOD("blood");

    private final String name;

    BloodArmorMaterial(String name) {
        this.name = name;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // 耐久为 0：护甲不会损耗。
        return 0;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // The chestplate gets 64 and the other three types get 36. The switch expression covers
        // all four types, so no default branch is needed.
        return switch (type) {
            case HELMET -> 36;
            case CHESTPLATE -> 64;
            case LEGGINGS -> 36;
            case BOOTS -> 36;
        };
    }

    @Override
    public int m_6646_() {
        return 15;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11679_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.f_43901_;
    }

    @Override
    public String m_6082_() {
        // Returns the name given to the constant, so BLOOD returns blood.
        return this.name;
    }

    @Override
    public float m_6651_() {
        return 0.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
