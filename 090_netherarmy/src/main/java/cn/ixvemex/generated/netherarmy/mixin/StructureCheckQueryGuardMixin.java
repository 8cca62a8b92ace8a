/*
 * Wraps StructureCheck.checkStart with StructureLocateGuard bookkeeping. At HEAD, a budgeted
 * structure whose budget is spent gets START_NOT_PRESENT without running the check. Otherwise
 * enterQuery is called, and exitQuery follows in the RETURN hook. The budget is reset for each
 * /locate by beginNewBatch in the locate command hook.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.StructureLocateGuard;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 为结构起点检查加预算：受 {@link StructureLocateGuard} 管理的结构在预算耗尽后直接视为
 * 起点不存在；其余情况在检查前后通知 {@link StructureLocateGuard} 计数。
 */
@Mixin(StructureCheck.class)
public abstract class StructureCheckQueryGuardMixin {

    @Inject(method = "checkStart", at = @At("HEAD"), cancellable = true)
    private void netherarmy$capLocateScan(
            ChunkPos chunk,
            Structure structure,
            StructurePlacement placement,
            boolean skipExistingChunk,
            CallbackInfoReturnable<StructureCheckResult> cir
    ) {
        // 预算耗尽后不再检查，直接返回起点不存在
        if (StructureLocateGuard.budgeted(structure)
                && StructureLocateGuard.budgetExhausted()) {
            cir.setReturnValue(StructureCheckResult.START_NOT_PRESENT);
            // Returning here skips enterQuery, so a short-circuited check is never counted as
            // entered.
            return;
        }
        // Paired with exitQuery on the same structure in the RETURN hook below.
        StructureLocateGuard.enterQuery(structure);
    }

    @Inject(method = "checkStart", at = @At("RETURN"))
    private void netherarmy$recordLocateScan(
            ChunkPos chunk,
            Structure structure,
            StructurePlacement placement,
            boolean skipExistingChunk,
            CallbackInfoReturnable<StructureCheckResult> cir
    ) {
        // Called for every structure that reached enterQuery, whether or not it is budgeted.
        StructureLocateGuard.exitQuery(structure);
    }
}
