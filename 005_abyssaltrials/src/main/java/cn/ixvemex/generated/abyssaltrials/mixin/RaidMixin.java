/*
 * Makes every raid seven waves long and strengthens raiders as they join. The count is fixed in
 * two places: the numGroups field is overwritten after the constructor, and getNumGroups returns 7
 * for any difficulty. The join hook passes each raider that has an active raid to
 * GeneratedMod.strengthenRaidRaider.
 */
package cn.ixvemex.generated.abyssaltrials.mixin;

import cn.ixvemex.generated.abyssaltrials.GeneratedMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Raid.class)
public abstract class RaidMixin {
    @Shadow @Final @Mutable private int numGroups;

    /** 本模组强制袭击为 7 波。 */
    @Inject(method = "<init>(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/Difficulty;)V", at = @At("RETURN"))
    private void abyssal$forceSevenWaves(BlockPos center, Difficulty difficulty, CallbackInfo ci) {
        this.numGroups = 7;
    }

    @Inject(method = "joinRaid", at = @At("RETURN"))
    private void abyssal$strengthenSpawnedRaider(ServerLevel world, int wave, Raider raider, BlockPos spawnPos, boolean existing, CallbackInfo ci) {
        // Runs after joinRaid has finished; raiders without an active raid are left unchanged.
        if (raider.hasActiveRaid()) {
            GeneratedMod.strengthenRaidRaider(raider);
        }
    }

    @Inject(method = "getNumGroups", at = @At("HEAD"), cancellable = true)
    private void abyssal$alwaysUseSevenWaves(Difficulty difficulty, CallbackInfoReturnable<Integer> callbackInfo) {
        callbackInfo.setReturnValue(7);
    }
}
