/*
 * Hands every caller one lazily built BloodArmorModel shared across calls. Each call copies the
 * supplied model's pose onto it, shows only that slot's parts and returns it, so the model's state
 * always reflects the latest call.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** 自定义盔甲模型：按槽位显示对应部件（挂穿戴者真实骨骼，随动作/动画摆动） */
public final class BloodArmorClient {
    private static BloodArmorModel model;

    public static HumanoidModel<?> apply(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        if (model == null) model = BloodArmorModel.build();
        // 复制穿戴者模型的骨骼姿态
        ((HumanoidModel) original).m_102872_(model);
        model.showSlot(slot);
        return model;
    }

    private BloodArmorClient() {}
}
