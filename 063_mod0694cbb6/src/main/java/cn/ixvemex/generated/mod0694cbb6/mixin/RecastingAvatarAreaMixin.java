/*
 * Widens the entity search radius of an optional mod's area attack for attackers that
 * CelestialAvatarService treats as giant melee. With require = 0, loading does not fail if the
 * target class or call is absent.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.CelestialAvatarService;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Pseudo
@Mixin(targets = "com.til.recasting.handler.AttackHelper", remap = false)
public abstract class RecastingAvatarAreaMixin {
    @ModifyArg(method = {"areaAttack"}, at = @At(value = "INVOKE", target = "Lcom/til/recasting/handler/EntityHelper;getTargettableLivingEntityWithinAABB(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/phys/Vec3;F)Ljava/util/List;"),
            index = 3, require = 0)
    private static float brainhole$directReach(Level level, LivingEntity attacker, Vec3 position, float range) {
        // When level.f_46443_ is set, or the attacker does not qualify, the range passes through
        // untouched.
        if (level.f_46443_ || !CelestialAvatarService.giantMelee(attacker)) return range;
        // Only an attack centred on the attacker is widened, meaning a centre closer than 1.0E-8
        // by m_82557_ to m_20182_ or m_20318_(0). Such a range grows twentyfold, so 3 becomes 60.
        if (position.m_82557_(attacker.m_20182_()) < 1.0E-8D
                || position.m_82557_(attacker.m_20318_(0)) < 1.0E-8D) return range * 20.0F;
        return range;
    }
}
