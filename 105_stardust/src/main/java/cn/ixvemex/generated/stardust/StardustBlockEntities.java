/*
 * Declares a deferred register of block entity types in the stardust namespace, with one
 * RegistryObject per machine block. Each type is tied to exactly one block from StardustBlocks.
 * The suppliers run during registration, after blocks are registered, so each StardustBlocks entry
 * can be read there.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class StardustBlockEntities {
    /**
     * Every id here is under "stardust", for example stardust:star_lamp.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "stardust");

    /**
     * Builder.m_155273_ takes the block entity constructor and a one-element block array; m_58966_
     * is passed null.
     */
    public static final RegistryObject<BlockEntityType<StarEnergyFurnaceBlockEntity>> STAR_ENERGY_FURNACE =
            BLOCK_ENTITIES.register("star_energy_furnace",
                    () -> BlockEntityType.Builder.m_155273_(StarEnergyFurnaceBlockEntity::new,
                            new Block[]{(Block) StardustBlocks.STAR_ENERGY_FURNACE.get()}).m_58966_(null));

    /**
     * Same pattern for the infusion table; saved block entities are looked up by this id, so
     * renaming it loses existing ones.
     */
    public static final RegistryObject<BlockEntityType<StarInfusionTableBlockEntity>> STAR_INFUSION_TABLE =
            BLOCK_ENTITIES.register("star_infusion_table",
                    () -> BlockEntityType.Builder.m_155273_(StarInfusionTableBlockEntity::new,
                            new Block[]{(Block) StardustBlocks.STAR_INFUSION_TABLE.get()}).m_58966_(null));

    /**
     * Tied only to the mirror star basin block; a second block would have to be added to this
     * array.
     */
    public static final RegistryObject<BlockEntityType<MirrorStarBasinBlockEntity>> MIRROR_STAR_BASIN =
            BLOCK_ENTITIES.register("mirror_star_basin",
                    () -> BlockEntityType.Builder.m_155273_(MirrorStarBasinBlockEntity::new,
                            new Block[]{(Block) StardustBlocks.MIRROR_STAR_BASIN.get()}).m_58966_(null));

    /**
     * Same single-block binding, for the star gathering mirror.
     */
    public static final RegistryObject<BlockEntityType<StarGatheringMirrorBlockEntity>> STAR_GATHERING_MIRROR =
            BLOCK_ENTITIES.register("star_gathering_mirror",
                    () -> BlockEntityType.Builder.m_155273_(StarGatheringMirrorBlockEntity::new,
                            new Block[]{(Block) StardustBlocks.STAR_GATHERING_MIRROR.get()}).m_58966_(null));

    /**
     * Same pattern, binding the ascension platform's block entity to its block.
     */
    public static final RegistryObject<BlockEntityType<AscensionPlatformBlockEntity>> ASCENSION_PLATFORM =
            BLOCK_ENTITIES.register("ascension_platform",
                    () -> BlockEntityType.Builder.m_155273_(AscensionPlatformBlockEntity::new,
                            new Block[]{(Block) StardustBlocks.ASCENSION_PLATFORM.get()}).m_58966_(null));

    /**
     * The star lamp's type follows the same one-block pattern.
     */
    public static final RegistryObject<BlockEntityType<StarLampBlockEntity>> STAR_LAMP =
            BLOCK_ENTITIES.register("star_lamp",
                    () -> BlockEntityType.Builder.m_155273_(StarLampBlockEntity::new,
                            new Block[]{(Block) StardustBlocks.STAR_LAMP.get()}).m_58966_(null));

    /**
     * Holds only static registry fields, so instances are never needed.
     */
    private StardustBlockEntities() {
    }
}
