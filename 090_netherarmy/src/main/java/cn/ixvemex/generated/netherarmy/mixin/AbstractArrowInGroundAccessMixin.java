/*
 * Exposes the arrow's inGround field through an accessor interface, so other code can read whether
 * the projectile is stuck in a block.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取抛射物的 inGround 字段。
 */
@Mixin(AbstractArrow.class)
public interface AbstractArrowInGroundAccessMixin {
    @Accessor("inGround")
    boolean netherarmy$isInGround();
}
