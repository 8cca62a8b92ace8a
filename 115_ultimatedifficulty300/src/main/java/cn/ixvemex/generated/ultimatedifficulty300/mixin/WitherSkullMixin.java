/*
 * Scales two fixed arguments inside one method of the mixed-in class, rewriting each value just
 * before it reaches its call.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1687;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Wither 飞弹：命中伤害 ×1.8，施加的凋零效果时长 ×2.2。
 *
 * 通过修改 WitherSkullEntity.onEntityHit 中两处硬编码参数实现：
 *   1) damage 调用的第 3 个参数（伤害值）
 *   2) new StatusEffectInstance(...) 构造函数的第 2 个参数（时长 ticks）
 */
@Mixin(class_1687.class)
public abstract class WitherSkullMixin {

	@ModifyArg(
			method = "method_7454",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z", ordinal = 0),
			index = 2)
	private float abyssTrial$boostSkullDamage(float amount) {
		// Only the first matching damage call is changed (ordinal 0), so an amount of 8 becomes
		// 14.4.
		return amount * 1.8f;
	}

	@ModifyArg(
			method = "method_7454",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1293;<init>(Lnet/minecraft/class_6880;II)V"),
			index = 1)
	private int abyssTrial$extendWitherDuration(int duration) {
		// The result is rounded, not truncated: 100 ticks gives 220, and 201 gives 442.2, which
		// rounds to 442.
		return Math.round(duration * 2.2f);
	}
}
