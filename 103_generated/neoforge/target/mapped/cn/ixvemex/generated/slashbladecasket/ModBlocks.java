package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.block.SwordCabinetBlock;
import cn.ixvemex.generated.slashbladecasket.block.SwordCabinetBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("slashblade_casket");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, "slashblade_casket");

    /**
     * No loot table, so breaking the block drops nothing through loot; pistons cannot move it.
     */
    public static final DeferredBlock<SwordCabinetBlock> SWORD_CABINET = BLOCKS.registerBlock("sword_cabinet",
            SwordCabinetBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK));

    /**
     * No data fixer type is passed to build.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SwordCabinetBlockEntity>> SWORD_CABINET_ENTITY = BLOCK_ENTITIES
            .register("sword_cabinet", () -> BlockEntityType.Builder.of(SwordCabinetBlockEntity::new, SWORD_CABINET.get())
                    .build(null));

    private ModBlocks() {
    }
}
