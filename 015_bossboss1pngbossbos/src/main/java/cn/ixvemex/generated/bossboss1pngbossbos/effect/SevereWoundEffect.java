/*
 * Defines a harmful mob effect with colour 0x9B1633 whose only curative item is one stack of
 * Items.f_42455_.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.effect;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SevereWoundEffect extends MobEffect {
    public SevereWoundEffect() {
        super(MobEffectCategory.HARMFUL, 0x9B1633);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        return List.of(new ItemStack(Items.f_42455_));
    }
}
