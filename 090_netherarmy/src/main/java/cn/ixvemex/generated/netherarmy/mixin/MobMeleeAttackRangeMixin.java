/*
 * Extends a mob's melee range check by the entity interaction range its main-hand item grants
 * beyond the base 3.0. The HEAD hook computes that bonus from the item's main-hand modifiers and
 * widens the attack box sideways by it. It returns true when the widened box overlaps the target's
 * hitbox; otherwise it falls through to the original check, which can still succeed.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 让怪物的近战范围判定计入主手武器的实体交互距离加成（attribute
 * {@code player.entity_interaction_range}）：把攻击判定盒横向外扩加成距离后与目标碰撞箱相交，
 * 即视为在近战范围内。主手为空或无加成时完全走原逻辑。
 */
@Mixin(Mob.class)
public abstract class MobMeleeAttackRangeMixin {

    @Unique
    private static final double netherarmy$INTERACTION_BASE = 3.0;

    @Invoker("getAttackBoundingBox")
    protected abstract AABB netherarmy$callAttackBoundingBox();

    @Inject(method = "isWithinMeleeAttackRange",
            at = @At("HEAD"), cancellable = true)
    private void netherarmy$weaponReachBonus(LivingEntity target,
                                             CallbackInfoReturnable<Boolean> cir) {
        double bonus = netherarmy$mainhandReachBonus(((Mob) (Object) this).getMainHandItem());
        if (bonus <= 0.0) return;
        // Inflates only on x and z, so vertical reach is unchanged. A miss does not return false;
        // vanilla's own test still decides.
        if (netherarmy$callAttackBoundingBox().inflate(bonus, 0.0, bonus).intersects(target.getHitbox())) {
            cir.setReturnValue(true);
        }
    }

    /** 主手武器 {@code player.entity_interaction_range} 的加成（基础 3.0 之外的距离），
     *  按加值、基础倍率、总倍率的顺序计算。 */
    @Unique
    private static double netherarmy$mainhandReachBonus(ItemStack weapon) {
        if (weapon.isEmpty()) return 0;
        // [0] ADD_VALUE, [1] ADD_MULTIPLIED_BASE, [2] ADD_MULTIPLIED_TOTAL
        double[] parts = {0.0, 0.0, 1.0};
        double base = netherarmy$INTERACTION_BASE;
        // The lambda cannot assign locals, so the three running values live in an array. The
        // multiply-total slot starts at 1.0 because its entries are multiplied together.
        weapon.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            // Compares the underlying attribute values so that different holders of the same
            // attribute match; modifiers for other attributes are ignored.
            if (attribute.value() != Attributes.ENTITY_INTERACTION_RANGE.value()) return;
            switch (modifier.operation()) {
                case ADD_VALUE -> parts[0] += modifier.amount();
                case ADD_MULTIPLIED_BASE -> parts[1] += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> parts[2] *= 1.0 + modifier.amount();
            }
        });
        // Example: one ADD_VALUE of 1.0 and one ADD_MULTIPLIED_TOTAL of 0.5 give (3.0 + 1.0) * 1.0
        // * 1.5 = 6.0, so the bonus is 3.0.
        double range = (base + parts[0]) * (1.0 + parts[1]) * parts[2];
        // Clamped at zero so that range-reducing modifiers never shrink the box; the caller then
        // returns early.
        return Math.max(0.0, range - base);
    }
}
