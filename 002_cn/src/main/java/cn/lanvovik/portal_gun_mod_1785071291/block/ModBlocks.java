/*
 * Declares the mod's blocks in a NeoForge block register and, beside each one, a plain block item
 * of the same name in ModItems.ITEMS. Those items are added only when this class is loaded.
 */
package cn.lanvovik.portal_gun_mod_1785071291.block;

import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registry of the mod, each block with its block item in ModItems.ITEMS; BLOCKS must be
 * registered on the mod event bus.
 */
public class ModBlocks {
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("portal_gun_mod_1785071291");

	/**
	 * Jammer: hardness 3, resistance 6 and metal sounds.
	 */
	public static final DeferredBlock<SubAetherJammerBlock> SUB_AETHER_JAMMER = BLOCKS.register(
			"sub_aether_jammer", () -> new SubAetherJammerBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F).sound(SoundType.METAL)));

	/**
	 * The surgery table passes a single strength value, used as both its hardness and its
	 * resistance, and turns off occlusion.
	 */
	public static final DeferredBlock<SurgeryTableBlock> SURGERY_TABLE = BLOCKS.register(
			"surgery_table", () -> new SurgeryTableBlock(BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.METAL).noOcclusion()));

	/**
	 * Added during this class's static initialisation, so ModItems.ITEMS must not yet be
	 * registered on the bus when ModBlocks is first loaded.
	 */
	public static final DeferredItem<BlockItem> SUB_AETHER_JAMMER_ITEM =
			ModItems.ITEMS.registerSimpleBlockItem("sub_aether_jammer", SUB_AETHER_JAMMER);

	public static final DeferredItem<BlockItem> SURGERY_TABLE_ITEM =
			ModItems.ITEMS.registerSimpleBlockItem("surgery_table", SURGERY_TABLE);
}
