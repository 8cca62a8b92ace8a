/*
 * Declares three blocks through a deferred register, which creates them only after register has
 * attached it to the mod event bus. Both stopped fluids use strength values -1 and 3600000 plus a
 * final extra property call. Stopped lava also supplies a state function that returns 15 for every
 * state. Moon soil uses the finite values 0.6 and 4.0.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RegulusBlocks {
    /**
     * Uses the same namespace string as the mod id in the event subscribers.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "re0_mc_1_20_1forge4_a4af");

    public static final RegistryObject<Block> STOPPED_WATER = BLOCKS.register("stopped_water", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283864_).m_60918_(SoundType.f_56742_).m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final RegistryObject<Block> STOPPED_LAVA = BLOCKS.register("stopped_lava", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_).m_60918_(SoundType.f_56742_).m_60913_(-1.0F, 3600000.0F).m_60953_(state -> 15).m_222994_()));
    public static final RegistryObject<Block> MOON_SOIL = BLOCKS.register("moon_soil", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283919_).m_60918_(SoundType.f_56746_).m_60913_(0.6F, 4.0F)));

    private RegulusBlocks() {
    }

    /**
     * Call this once with the mod event bus during construction. Until registration runs, get on
     * the RegistryObjects cannot resolve.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
