/*
 * On each livingTick call, before the guiding bolt manager's own handling runs, removes every
 * projectile that BarrierProtection says may not target the ticking entity from that entity's
 * tracked collection.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;

import io.redspace.ironsspellbooks.effect.guiding_bolt.GuidingBoltManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuidingBoltManager.class, remap = false)
public abstract class BarrierGuidingBoltMixin {
    @Shadow @Final
    private HashMap<UUID, Collection<Projectile>> trackedEntities;

    @Inject(method = "livingTick", at = @At("HEAD"))
    private static void immortalArts$dropHoming(LivingEvent.LivingTickEvent event,
                                                CallbackInfo callback) {
        // The handler is static, so the shadowed instance field is reached by casting the
        // manager's INSTANCE to this mixin type.
        BarrierGuidingBoltMixin manager = (BarrierGuidingBoltMixin) (Object) GuidingBoltManager.INSTANCE;
        Collection<Projectile> projectiles = manager.trackedEntities.get(event.getEntity().m_20148_());
        if (projectiles != null) {
            // Each projectile is the caster, and the collection is edited in place, so the
            // manager's map sees the removal. An entity with no entry yields null and nothing is
            // done.
            projectiles.removeIf(projectile -> BarrierProtection.blocksSpellTarget(projectile, event.getEntity()));
        }
    }
}
