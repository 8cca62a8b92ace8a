/*
 * Declares a deferred register for block entity types under the "villager_vehicle" namespace and
 * registers two types, each valid for exactly one block from ModBlocks. The suppliers run only
 * when the register is processed, so the referenced ModBlocks entries must already be registered
 * by then, and the holders must not be resolved earlier.
 */
package cn.ixvemex.generated.wasd323232.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "villager_vehicle");

    /**
     * build(null) passes no data fixer type for this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VillagerCompressorBlockEntity>> VILLAGER_COMPRESSOR =
        BLOCK_ENTITIES.register("villager_compressor", () -> BlockEntityType.Builder.of(
            VillagerCompressorBlockEntity::new,
            ModBlocks.VILLAGER_COMPRESSOR.get()
        ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VillagerMaterialBlockEntity>> VILLAGER_MATERIAL =
        BLOCK_ENTITIES.register("villager_material", () -> BlockEntityType.Builder.of(
            VillagerMaterialBlockEntity::new,
            ModBlocks.VILLAGER_MATERIAL.get()
        ).build(null));

    private ModBlockEntities() {
    }
}
