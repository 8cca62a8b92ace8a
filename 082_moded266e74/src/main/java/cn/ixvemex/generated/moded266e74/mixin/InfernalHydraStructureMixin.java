/*
 * Replaces the first piece of the target lair structure when that structure is registered under
 * InfernalDataPack.ID. Depending on AncientConfig.nest(), it either suppresses the piece or
 * substitutes a GrandLandmarkPiece. Structures with any other key run the original getFirstPiece
 * untouched.
 */
package cn.ixvemex.generated.moded266e74.mixin;

import cn.ixvemex.generated.moded266e74.AncientConfig;
import cn.ixvemex.generated.moded266e74.GrandLandmarkPiece;
import cn.ixvemex.generated.moded266e74.GrandPlan;
import cn.ixvemex.generated.moded266e74.InfernalDataPack;
import cn.ixvemex.generated.moded266e74.RenewedLandmarkPiece;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "twilightforest.world.components.structures.type.HydraLairStructure", remap = false)
public abstract class InfernalHydraStructureMixin {
    @Inject(method = "getFirstPiece", at = @At("HEAD"), cancellable = true, remap = false)
    private void ancientBuildings$nest(Structure.GenerationContext context, RandomSource random, ChunkPos chunk, int x, int y, int z, CallbackInfoReturnable<StructurePiece> callback) {
        // This mixin instance is cast through Object to Structure so its own registry key can be
        // looked up. That key tells apart the data-pack entry from other uses of the same class.
        ResourceLocation key = context.f_226621_().m_175515_(Registries.f_256944_).m_7981_((Structure) (Object) this);
        // Leaving without setting a return value lets the original method build its usual piece.
        if (!InfernalDataPack.ID.equals(key)) return;
        // With nest disabled, the method returns null in place of the original piece.
        if (!AncientConfig.nest()) { callback.setReturnValue(null); return; }
        // The piece is anchored at the given x, y, z with seed 0L and an all-zero box, so only its
        // kind and position are carried in.
        callback.setReturnValue(new GrandLandmarkPiece(RenewedLandmarkPiece.Kind.INFERNAL, new BlockPos(x, y, z), 0L, new GrandPlan.Box(0, 0, 0, 0, 0, 0)));
    }
}
