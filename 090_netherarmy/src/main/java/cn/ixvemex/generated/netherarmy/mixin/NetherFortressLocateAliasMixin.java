/*
 * Makes structure-start checks treat a vanilla fortress record as a start of this mod's fortress
 * structure. The redirect wraps each checkStructureInfo call in checkStart and tryLoadFromStorage
 * and first runs the original through the invoker. Only for a NetherArmyFortressStructure with
 * START_NOT_PRESENT does it look up minecraft:fortress through the shadowed registryAccess. It
 * then reads that structure's count from the same reference map.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.NetherArmyFortressStructure;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 结构起点检查时，若本模组要塞结构在引用表中没有起点，但原版 {@code minecraft:fortress}
 * 在该处有记录，则把它当作本模组要塞的起点存在。
 *
 * <p>重定向 {@code checkStart} 与 {@code tryLoadFromStorage} 中对 {@code checkStructureInfo}
 * 的调用，先照原样调用，再按上述规则补判。
 */
@Mixin(StructureCheck.class)
public abstract class NetherFortressLocateAliasMixin {

    @Shadow
    private RegistryAccess registryAccess;

    @Invoker("checkStructureInfo")
    abstract StructureCheckResult netherarmy$invokeCheckStructureInfo(
            Object2IntMap<Structure> references, Structure target, boolean existingChunk);

    @Redirect(
            method = {"checkStart", "tryLoadFromStorage"},
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/structure/StructureCheck;"
                            + "checkStructureInfo(Lit/unimi/dsi/fastutil/objects/Object2IntMap;"
                            + "Lnet/minecraft/world/level/levelgen/structure/Structure;Z)"
                            + "Lnet/minecraft/world/level/levelgen/structure/StructureCheckResult;"
            )
    )
    private StructureCheckResult netherarmy$aliasLegacyFortressStart(
            StructureCheck self,
            Object2IntMap<Structure> references,
            Structure target,
            boolean existingChunk
    ) {
        // Calls the original method through the invoker, so the vanilla result is kept for every
        // other structure and outcome.
        StructureCheckResult result =
                netherarmy$invokeCheckStructureInfo(references, target, existingChunk);
        // 只补判本模组要塞结构的“起点不存在”结果
        if (result != StructureCheckResult.START_NOT_PRESENT
                || !(target instanceof NetherArmyFortressStructure)) {
            return result;
        }
        Structure legacyFortress = registryAccess.registryOrThrow(Registries.STRUCTURE)
                .get(BuiltinStructures.FORTRESS);
        // With no registered vanilla fortress there is nothing to alias, so the original result
        // stands.
        if (legacyFortress == null) return result;
        /* 原版要塞有引用记录，且不要求跳过已生成或引用数为 0 时，视为起点存在 */
        int legacyRefs = references.getOrDefault(legacyFortress, -1);
        // -1 marks an absent key. When existingChunk is set, only a zero count is promoted.
        // Examples: refs 0 with existingChunk gives START_PRESENT; refs 2 with existingChunk keeps
        // the original result; refs 2 without existingChunk gives START_PRESENT.
        if (legacyRefs == -1 || (existingChunk && legacyRefs != 0)) return result;
        return StructureCheckResult.START_PRESENT;
    }
}
