/*
 * Keeps the UUID list of a multi-target cast free of entities its caster may not target. The
 * caster arrives through bindCaster, which the MagicData and PlayerRecasts hooks call, and until
 * one is bound, pruning does nothing. The list is pruned on binding, before getTargets, isTargeted
 * and writeToBuffer, and after each addTarget.
 */
package cn.ixvemex.generated.idxianidxianaquapir.mixin;

import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierTargetData;

import io.redspace.ironsspellbooks.capabilities.magic.MultiTargetEntityCastData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MultiTargetEntityCastData.class, remap = false)
public abstract class BarrierMultiTargetDataMixin implements BarrierTargetData {
    @Shadow private List<UUID> targetUUIDs;
    /**
     * A weak reference, so the cast data does not by itself keep the player object reachable. Once
     * collected, get() returns null and pruning stops.
     */
    @Unique private WeakReference<ServerPlayer> immortalArts$caster;

    @Override
    public void immortalArts$bindCaster(ServerPlayer caster) {
        this.immortalArts$caster = new WeakReference<>(caster);
        // Prunes right away, so targets collected before the caster was known are filtered too.
        this.immortalArts$prune();
    }

    @Unique
    private void immortalArts$prune() {
        ServerPlayer caster = this.immortalArts$caster == null ? null : this.immortalArts$caster.get();
        if (caster != null) {
            // Each UUID is resolved to an entity through m_284548_().m_8791_ on the caster. The ID
            // is removed in place when blocksSpellTarget rejects that entity.
            this.targetUUIDs.removeIf(id ->
                    BarrierProtection.blocksSpellTarget(caster, caster.m_284548_().m_8791_(id)));
        }
    }

    @Inject(method = "getTargets", at = @At("HEAD"))
    private void immortalArts$filterList(CallbackInfoReturnable<List<UUID>> info) {
        this.immortalArts$prune();
    }

    @Inject(method = "isTargeted", at = @At("HEAD"))
    private void immortalArts$filterQuery(Entity entity, CallbackInfoReturnable<Boolean> info) {
        this.immortalArts$prune();
    }

    /**
     * Pruning before the write keeps blocked IDs out of the synced copy.
     */
    @Inject(method = "writeToBuffer", at = @At("HEAD"))
    private void immortalArts$filterSync(FriendlyByteBuf buffer, CallbackInfo callback) {
        this.immortalArts$prune();
    }

    /**
     * Runs at return, after the new ID is in the list, so a blocked target added by either
     * overload is dropped at once.
     */
    @Inject(method = {"addTarget(Lnet/minecraft/world/entity/Entity;)V", "addTarget(Ljava/util/UUID;)V"}, at = @At("RETURN"))
    private void immortalArts$filterAdded(CallbackInfo callback) {
        this.immortalArts$prune();
    }
}
