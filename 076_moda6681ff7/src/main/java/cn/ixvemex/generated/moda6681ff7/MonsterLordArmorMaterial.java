/*
 * Provides fixed armor values for the four lord pieces as one shared instance behind a private
 * constructor. Per-slot ints come from switches on ArmorItem.Type, the other values are constants,
 * and the Ingredient is built from MONSTER_ICHOR anew on each call.
 */
package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public final class MonsterLordArmorMaterial implements ArmorMaterial {
  public static final MonsterLordArmorMaterial INSTANCE = new MonsterLordArmorMaterial();

  @Override
  public int m_266425_(ArmorItem.Type type) {
    // Both switches cover all four ArmorItem.Type constants, so they need no default. The values
    // total 4260 here and 33 in the next switch.
    return switch (type) {
      case HELMET -> 880;
      case CHESTPLATE -> 1240;
      case LEGGINGS -> 1140;
      case BOOTS -> 1000;
    };
  }

  @Override
  public int m_7366_(ArmorItem.Type type) {
    return switch (type) {
      case HELMET -> 6;
      case CHESTPLATE -> 12;
      case LEGGINGS -> 9;
      case BOOTS -> 6;
    };
  }

  @Override
  public int m_6646_() { return 24; }

  @Override
  public SoundEvent m_7344_() { return SoundEvents.f_11679_; }

  @Override
  public Ingredient m_6230_() { return Ingredient.m_43929_(ModItems.MONSTER_ICHOR.get()); }

  @Override
  public String m_6082_() { return "monster_gear:monster_lord"; }

  @Override
  public float m_6651_() { return 4.5f; }

  @Override
  public float m_6649_() { return 0.30f; }

  private MonsterLordArmorMaterial() {}
}
