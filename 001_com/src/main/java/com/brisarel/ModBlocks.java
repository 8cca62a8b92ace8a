/*
 * Two deferred registers under the eternity namespace hold the mod's blocks and block-entity
 * types, and both must be registered on the mod bus before their entries exist. Each supplier runs
 * later, during registration, which is why the block-entity supplier can call
 * CONVERGENCE_ALTAR.get(). The block-entity type is tied to the altar block alone.
 */
package com.brisarel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block and block-entity registry: the Convergence altar and the Scar Inscription Table. Their
 * items are registered in ModItems.
 */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "eternity");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "eternity");

    public static final RegistryObject<Block> CONVERGENCE_ALTAR = BLOCKS.register("convergence_altar",
            () -> new ConvergenceAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(50.0F, 1200.0F).m_60918_(SoundType.f_56742_).m_60955_()));

    public static final RegistryObject<BlockEntityType<ConvergenceAltarBlockEntity>> CONVERGENCE_ALTAR_BE =
            BLOCK_ENTITIES.register("convergence_altar", () -> BlockEntityType.Builder
                    .m_155273_(ConvergenceAltarBlockEntity::new, CONVERGENCE_ALTAR.get()).m_58966_(null));

    public static final RegistryObject<Block> SCAR_INSCRIPTION_TABLE = BLOCKS.register("scar_inscription_table",
            () -> new ScarInscriptionTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(5.0F, 1200.0F).m_60918_(SoundType.f_56742_).m_60955_()));

    private ModBlocks() {}
}
