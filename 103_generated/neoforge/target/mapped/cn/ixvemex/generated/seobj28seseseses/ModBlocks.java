package cn.ixvemex.generated.seobj28seseseses;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlock;
import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Both registers must be attached to the mod event bus, which SwordCabinetMod does, or the entries
 * are never created.
 */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, SwordCabinetMod.MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, SwordCabinetMod.MOD_ID);

    public static final RegistryObject<SwordCabinetBlock> SWORD_CABINET =
            BLOCKS.register("sword_cabinet", SwordCabinetBlock::new);
    /**
     * The block entity type looks up the block supplier lazily, so it only resolves after the
     * block itself is registered. The data fixer argument is null.
     */
    public static final RegistryObject<BlockEntityType<SwordCabinetBlockEntity>> SWORD_CABINET_ENTITY =
            BLOCK_ENTITIES.register("sword_cabinet", () ->
                    BlockEntityType.Builder.of(SwordCabinetBlockEntity::new, SWORD_CABINET.get())
                            .build(null));

    private ModBlocks() {
    }
}
