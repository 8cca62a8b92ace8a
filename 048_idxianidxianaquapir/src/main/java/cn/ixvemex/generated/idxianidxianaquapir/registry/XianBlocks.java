/*
 * Registers one ore block in the "immortal_spells" namespace through a deferred register, whose
 * supplier builds the block only when the block registry event runs; XianItems reuses the same
 * name for the matching BlockItem.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class XianBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "immortal_spells");

    /**
     * The properties are the same for every block state: the lambda ignores its state argument and
     * always answers 9.
     */
    public static final RegistryObject<Block> XIAN_ORE = BLOCKS.register(
            "xian_ore",
            () -> new Block(
                    BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)
                            .m_280658_(NoteBlockInstrument.BASEDRUM)
                            .m_60913_(4.5F, 3.0F)
                            .m_60953_(state -> 9)
                            .m_60999_()
            )
    );
}
