package cn.ixvemex.generated.disease;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 夜盲症（维生素 A 缺乏）：见 {@link VisionEvents} 与 {@link VitaminA}。无解药物品。
 */
public class NightBlindnessEffect extends MobEffect {

    /** 夜盲颜色：{@code 0x232B4E}。 */
    private static final int COLOR = 0x232B4E;

    public NightBlindnessEffect() {
        // HARMFUL places night blindness among negative effects.
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // 治愈由 VitaminA 的维生素 A 恢复机制负责，这里不登记解药物品
        return new ArrayList<>();
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // 空实现：视觉效果由 VisionEvents 处理
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
