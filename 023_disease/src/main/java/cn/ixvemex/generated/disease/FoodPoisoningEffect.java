/*
 * Declares food poisoning as a harmful effect coloured 0x3E7A28 whose own per-tick hook does
 * nothing, so all behaviour comes from FoodEvents. The curative list is a new empty list on each
 * call, and FoodEvents also empties it on each instance it builds.
 */
package cn.ixvemex.generated.disease;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 食物中毒：吃不卫生食物后感染，持续期间随机呕吐。详细逻辑见 {@link FoodEvents}。
 * 无任何解药物品（cure-items 为空）。
 */
public class FoodPoisoningEffect extends MobEffect {

    /** 食物中毒颜色：{@code 0x3E7A28}。 */
    private static final int COLOR = 0x3E7A28;

    public FoodPoisoningEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // 无解药物品
        return new ArrayList<>();
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // 空实现：逻辑由 FoodEvents 处理
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
