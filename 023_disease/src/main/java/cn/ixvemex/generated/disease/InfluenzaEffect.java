/*
 * Declares influenza as a harmful effect coloured 0x9BBB53 that does nothing in its own per-tick
 * hook, which leaves its behaviour to FluEvents. m_6584_ returns true for every duration and
 * amplifier, and getCurativeItems returns a new empty list on each call.
 */
package cn.ixvemex.generated.disease;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 流感。详细逻辑见 {@link FluEvents}。
 * 流感没有解药物品（cure-items 为空）。
 */
public class InfluenzaEffect extends MobEffect {

    /** 流感颜色：{@code 0x9BBB53}。 */
    private static final int COLOR = 0x9BBB53;

    public InfluenzaEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // 无解药物品
        return new ArrayList<>();
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // 空实现：逻辑由 FluEvents 处理
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
