/*
 * Armor material for the moon rainbow head. One per-type method gives 33 for helmets and 0 for
 * every other type, the other per-type method gives 0 for all types, and the remaining values are
 * constants.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum ModArmorMaterials implements ArmorMaterial {
    MOON_RAINBOW_HEAD("moon_rainbow_head");

    private final String name;

    ModArmorMaterials(String name) {
        this.name = name;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return 0;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Helmet gives 33 and every other type gives 0.
        return type == ArmorItem.Type.HELMET ? 33 : 0;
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
        // Returns the string given to the enum constant, moon_rainbow_head.
        return name;
    }

    @Override
    public float m_6651_() {
        return 15.0F;
    }

    @Override
    public float m_6649_() {
        return 5.0F;
    }
}
