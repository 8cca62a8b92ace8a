/*
 * Registers the mod's blocks under the "stardust" namespace through one deferred register, where
 * each entry is a factory that builds its block from properties copied from a vanilla block and
 * then adjusted. The factories run only when the register fires, so no block is constructed when
 * this class loads. BLOCKS is shared: StardustBotaniaCompat.register adds its flower to it.
 * Brightness is given per entry as a function of the block state, fixed for most blocks but read
 * from state properties for the furnace and the ascension platform.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class StardustBlocks {
    /**
     * Shared register that the Botania compat also writes to, so its register() call has to happen
     * before this register fires.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "stardust");
    public static final RegistryObject<Block> DUST_COVERED_IRON_ORE = BLOCKS.register("dust_covered_iron_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_49996_).m_60953_(state -> 3)));
    public static final RegistryObject<Block> DEEPSLATE_DUST_COVERED_IRON_ORE = BLOCKS.register("deepslate_dust_covered_iron_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152468_).m_60953_(state -> 3)));
    /**
     * The light function reads LIT from the state, giving 15 while lit and 0 otherwise, so the
     * brightness follows the furnace's state instead of a constant.
     */
    public static final RegistryObject<StarEnergyFurnaceBlock> STAR_ENERGY_FURNACE = BLOCKS.register("star_energy_furnace", () -> new StarEnergyFurnaceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60953_(state -> state.m_61143_(StarEnergyFurnaceBlock.LIT) ? 15 : 0)));
    public static final RegistryObject<Block> STAR_IRON_BLOCK = BLOCKS.register("star_iron_block", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_284180_(MapColor.f_283906_).m_60918_(SoundType.f_56743_).m_60953_(state -> 8)));
    public static final RegistryObject<RotatedPillarBlock> STAR_WOOD = BLOCKS.register("star_wood", () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_49999_).m_284180_(MapColor.f_283889_).m_60918_(SoundType.f_56736_).m_60953_(state -> 8)));
    public static final RegistryObject<Block> STAR_WOOD_PLANKS = BLOCKS.register("star_wood_planks", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_284180_(MapColor.f_283889_).m_60918_(SoundType.f_56736_).m_60953_(state -> 8)));
    public static final RegistryObject<StarInfusionTableBlock> STAR_INFUSION_TABLE = BLOCKS.register("star_infusion_table", () -> new StarInfusionTableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50091_)));
    public static final RegistryObject<MirrorStarBasinBlock> MIRROR_STAR_BASIN = BLOCKS.register("mirror_star_basin", () -> new MirrorStarBasinBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50256_).m_60953_(state -> 2)));
    public static final RegistryObject<StarGatheringMirrorBlock> STAR_GATHERING_MIRROR = BLOCKS.register("star_gathering_mirror", () -> new StarGatheringMirrorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152504_).m_284180_(MapColor.f_283750_).m_60918_(SoundType.f_56743_).m_60913_(3.0F, 6.0F)));
    /**
     * Uses a method reference because the brightness depends on two state properties; see
     * ascensionLightLevel.
     */
    public static final RegistryObject<AscensionPlatformBlock> ASCENSION_PLATFORM = BLOCKS.register("ascension_platform", () -> new AscensionPlatformBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_284180_(MapColor.f_283889_).m_60918_(SoundType.f_56743_).m_60953_(StardustBlocks::ascensionLightLevel)));
    public static final RegistryObject<StarLampBlock> STAR_LAMP = BLOCKS.register("star_lamp", () -> new StarLampBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50682_).m_60953_(state -> 15)));

    /**
     * Holder for static registrations only; never instantiated.
     */
    private StardustBlocks() {
    }

    /**
     * Gives 0 unless SKY_OPEN is true and IRON_COUNT is above zero, otherwise 6 plus the count
     * capped at 15. Example: count 1 gives 7, count 3 gives 9, and any count of 9 or more gives
     * 15, so a lit platform is never dimmer than 7.
     */
    private static int ascensionLightLevel(BlockState state) {
        int count = state.m_61143_(AscensionPlatformBlock.IRON_COUNT);
        return state.m_61143_(AscensionPlatformBlock.SKY_OPEN) && count > 0 ? Math.min(15, 6 + count) : 0;
    }
}
