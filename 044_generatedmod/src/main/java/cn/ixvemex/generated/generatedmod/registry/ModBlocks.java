/*
 * Declares the block registry for the "custom_world_planner" namespace with a single deferred
 * entry, and attaches it to the mod event bus. Nothing is built until the registry event fires
 * after register has run; ModItems then wraps this block in a BlockItem through get().
 */
package cn.ixvemex.generated.generatedmod.registry;

import cn.ixvemex.generated.generatedmod.block.BloodDomainHeartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "custom_world_planner");

    /**
     * The supplier builds the block once, at registration time. The lambda given to m_60953_
     * ignores the state and returns 9 for every state.
     */
    public static final RegistryObject<Block> BLOOD_DOMAIN_HEART = BLOCKS.register("blood_domain_heart", () ->
            new BloodDomainHeartBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50723_)
                    .m_60913_(12.0F, 1200.0F)
                    .m_60953_(state -> 9)
                    .m_60918_(SoundType.f_154654_)));

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
