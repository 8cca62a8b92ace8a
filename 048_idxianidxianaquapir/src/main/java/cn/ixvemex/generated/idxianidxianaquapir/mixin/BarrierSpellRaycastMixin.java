/*
 * The guard tests originEntity, the builder's origin, each time a candidate is checked rather than
 * once up front. A null filter is treated as accepting everything.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;

import io.redspace.ironsspellbooks.api.util.RaycastBuilder;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps the raycast filter for the duration of a raycast so entities the origin
 * may not target are skipped, then restores the original filter.
 */
@Mixin(value = RaycastBuilder.class, remap = false)
public abstract class BarrierSpellRaycastMixin {
    @Shadow private Entity originEntity;
    @Shadow private Predicate<? super Entity> filter;
    /**
     * Holds the builder's filter, including null, from the HEAD hook until the RETURN hook
     * restores it.
     */
    @Unique private Predicate<? super Entity> immortalArts$savedFilter;

    @Inject(method = "performRaycast", at = @At("HEAD"))
    private void immortalArts$guardFilter(CallbackInfoReturnable<HitResult> info) {
        this.immortalArts$savedFilter = this.filter;
        // Captured in a local, so the wrapper calls the old filter and not itself once this.filter
        // is replaced.
        Predicate<? super Entity> delegate = this.filter == null ? candidate -> true : this.filter;
        // The barrier test runs first, so the old filter is never consulted for a blocked
        // candidate.
        this.filter = candidate -> !BarrierProtection.blocksSpellTarget(this.originEntity, candidate)
                && delegate.test(candidate);
    }

    @Inject(method = "performRaycast", at = @At("RETURN"))
    private void immortalArts$restoreFilter(CallbackInfoReturnable<HitResult> info) {
        // Restores the exact saved reference, so a null filter goes back to null rather than to
        // the accept-all lambda.
        this.filter = this.immortalArts$savedFilter;
    }
}
