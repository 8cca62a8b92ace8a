/*
 * Registers a glowing fluid through Forge deferred registers: a fluid type with client textures
 * and tint, source and flowing fluids sharing one properties object, the liquid block, and a
 * layered cauldron that holds the fluid. Suppliers and method references keep cross-references
 * lazy, so the properties can name fluids, block and bucket that are not built yet.
 * setupCauldronInteractions must run after items are registered, since it calls get() on the
 * bucket. Each cauldron handler changes the world only when level.f_46443_ is false, and swaps the
 * held item through replaceWith.
 */
package cn.ixvemex.generated.stardust;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Nightglow water: a glowing fluid with its own bucket, bottle and cauldron.
 */
public final class StardustFluids
{
    /**
     * All three registers use the stardust namespace; a RegistryObject they return stays empty
     * until its register fires, so get() is only valid after that.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "stardust");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "stardust");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "stardust");

    /**
     * canConvertToSource(false) stops flowing states from forming new sources; the base light 8 is
     * narrowed per state by getLightLevel below.
     */
    public static final RegistryObject<FluidType> NIGHTGLOW_WATER_TYPE = FLUID_TYPES.register(
            "nightglow_water",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.stardust.nightglow_water")
                    .canConvertToSource(false)
                    .canPushEntity(false)
                    .canSwim(false)
                    .canDrown(false)
                    .canExtinguish(false)
                    .lightLevel(8)
                    .density(1000)
                    .viscosity(1000)
            )
            {
                // Only source blocks give off light.
                @Override
                public int getLightLevel(final FluidState state, final BlockAndTintGetter level, final BlockPos pos)
                {
                    return state.m_76170_() ? 8 : 0;
                }

                @Override
                public void initializeClient(final Consumer<IClientFluidTypeExtensions> consumer)
                {
                    consumer.accept(new IClientFluidTypeExtensions()
                    {
                        @Override
                        public ResourceLocation getStillTexture()
                        {
                            return new ResourceLocation("stardust", "block/nightglow_water_still");
                        }

                        @Override
                        public ResourceLocation getFlowingTexture()
                        {
                            return new ResourceLocation("stardust", "block/nightglow_water_flowing");
                        }

                        @Override
                        public int getTintColor()
                        {
                            // ARGB tint: alpha FF keeps it opaque, and the channels DD, F4 and FF
                            // only slightly dim the textures.
                            return 0xFFDDF4FF;
                        }
                    });
                }
            }
    );

    /**
     * Shared by Source and Flowing so both agree on bucket and block. With levelDecreasePerBlock
     * 2, a source amount of 8 gives neighbours 6, then 4, then 2, and the next would be 0, so on
     * flat ground it spreads three blocks out; tickRate 5 advances that every five ticks.
     */
    private static final ForgeFlowingFluid.Properties NIGHTGLOW_PROPERTIES = new ForgeFlowingFluid.Properties(
            NIGHTGLOW_WATER_TYPE, StardustFluids::sourceFluid, StardustFluids::flowingFluid)
            .bucket(StardustFluids::bucketItem)
            .block(StardustFluids::fluidBlock)
            .slopeFindDistance(4)
            .levelDecreasePerBlock(2)
            .tickRate(5)
            .explosionResistance(100.0F);

    public static final RegistryObject<FlowingFluid> NIGHTGLOW_WATER = FLUIDS.register(
            "nightglow_water",
            () -> new ForgeFlowingFluid.Source(NIGHTGLOW_PROPERTIES)
    );

    public static final RegistryObject<FlowingFluid> NIGHTGLOW_WATER_FLOWING = FLUIDS.register(
            "nightglow_water_flowing",
            () -> new ForgeFlowingFluid.Flowing(NIGHTGLOW_PROPERTIES)
    );

    /**
     * Copies Blocks.f_49990_'s properties and lights only states whose f_54688_ property is 0, in
     * step with getLightLevel; the fluid is passed as a supplier, not resolved here.
     */
    public static final RegistryObject<LiquidBlock> NIGHTGLOW_WATER_BLOCK = BLOCKS.register(
            "nightglow_water",
            () -> new LiquidBlock(
                    NIGHTGLOW_WATER,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_)
                            .m_60953_(state -> state.m_61143_(LiquidBlock.f_54688_) == 0 ? 8 : 0)
            )
    );

    // Interactions used while a nightglow cauldron is filled.
    public static final Map<Item, CauldronInteraction> NIGHTGLOW_CAULDRON_INTERACTIONS =
            CauldronInteraction.m_175617_();

    /**
     * Copies Blocks.f_50256_'s properties, the block the handlers restore when this cauldron
     * empties, and glows 8 while f_153514_ is above 0. The predicate rejects every precipitation,
     * so weather adds no levels, and the map is passed by reference, so entries added later still
     * apply.
     */
    public static final RegistryObject<LayeredCauldronBlock> NIGHTGLOW_CAULDRON = BLOCKS.register(
            "nightglow_cauldron",
            () -> new LayeredCauldronBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50256_)
                            .m_60953_(state -> state.m_61143_(LayeredCauldronBlock.f_153514_) > 0 ? 8 : 0),
                    precipitation -> false,
                    NIGHTGLOW_CAULDRON_INTERACTIONS
            )
    );

    private StardustFluids() {}

    /**
     * These four suppliers let the properties reach objects registered later; each calls get()
     * only when invoked, and would fail if invoked before its RegistryObject is filled.
     */
    private static FlowingFluid sourceFluid()
    {
        return NIGHTGLOW_WATER.get();
    }

    private static FlowingFluid flowingFluid()
    {
        return NIGHTGLOW_WATER_FLOWING.get();
    }

    private static Item bucketItem()
    {
        return StardustItems.NIGHTGLOW_WATER_BUCKET.get();
    }

    private static LiquidBlock fluidBlock()
    {
        return NIGHTGLOW_WATER_BLOCK.get();
    }

    /**
     * Registers the cauldron interactions: bucket into an empty cauldron, and bucket or bottle
     * out of a nightglow cauldron.
     */
    public static void setupCauldronInteractions()
    {
        // The lambda drops the state argument because fillCauldron writes a fixed full level
        // whatever the cauldron held.
        CauldronInteraction.f_175606_.put(
                StardustItems.NIGHTGLOW_WATER_BUCKET.get(),
                (state, level, pos, player, hand, stack) -> fillCauldron(level, pos, player, hand, stack));

        NIGHTGLOW_CAULDRON_INTERACTIONS.put(Items.f_42446_,
                (state, level, pos, player, hand, stack) -> takeBucket(state, level, pos, player, hand, stack));

        NIGHTGLOW_CAULDRON_INTERACTIONS.put(Items.f_42590_,
                StardustFluids::takeBottle);
    }

    private static InteractionResult fillCauldron(
            final Level level, final BlockPos pos, final Player player,
            final InteractionHand hand, final ItemStack stack)
    {
        // With f_46443_ set it returns m_19078_(true), so the block write, item swap and sound
        // below run only when it is false.
        if (level.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        // Writes f_153514_ as 3, the exact level takeBucket requires, so one bucket makes a full
        // cauldron.
        level.m_7731_(pos,
                NIGHTGLOW_CAULDRON.get().m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3), 3);
        replaceWith(player, hand, stack, new ItemStack(Items.f_42446_));
        level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    /** Full cauldron + empty bucket: gives a nightglow water bucket and empties the cauldron. */
    private static InteractionResult takeBucket(
            final BlockState state, final Level level, final BlockPos pos,
            final Player player, final InteractionHand hand, final ItemStack stack)
    {
        // Anything below 3, such as level 2, returns PASS and changes nothing.
        if (state.m_61143_(LayeredCauldronBlock.f_153514_) < 3)
        {
            return InteractionResult.PASS;
        }
        if (level.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        level.m_7731_(pos, Blocks.f_50256_.m_49966_(), 3);
        replaceWith(player, hand, stack, new ItemStack(StardustItems.NIGHTGLOW_WATER_BUCKET.get()));
        level.m_5594_(null, pos, SoundEvents.f_11781_, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    /** Cauldron level 1 or more + glass bottle: gives a nightglow water bottle and lowers the level by one. */
    private static InteractionResult takeBottle(
            final BlockState state, final Level level, final BlockPos pos,
            final Player player, final InteractionHand hand, final ItemStack stack)
    {
        // Example: at 3 one bottle leaves 2, at 2 it leaves 1, and at 1 the branch below replaces
        // the block.
        final int lvl = state.m_61143_(LayeredCauldronBlock.f_153514_);
        if (lvl <= 0)
        {
            return InteractionResult.PASS;
        }
        if (level.f_46443_)
        {
            return InteractionResult.m_19078_(true);
        }
        replaceWith(player, hand, stack, new ItemStack(StardustItems.NIGHTGLOW_WATER_BOTTLE.get()));
        // The last bottle swaps in Blocks.f_50256_'s default state instead of writing level 0.
        if (lvl == 1)
        {
            level.m_7731_(pos, Blocks.f_50256_.m_49966_(), 3);
        }
        else
        {
            level.m_7731_(pos, state.m_61124_(LayeredCauldronBlock.f_153514_, lvl - 1), 3);
        }
        level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.CONSUME;
    }

    /**
     * Takes one item from the held stack and hands out the replacement; does nothing in creative mode.
     */
    public static void replaceWith(final Player player, final InteractionHand hand,
                                   final ItemStack stack, final ItemStack replacement)
    {
        // While this flag is set, hand and inventory stay untouched, so no replacement is given
        // either.
        if (player.m_150110_().f_35937_)
        {
            return;
        }
        // Works on a copy: holding 5, the copy shrinks to 4 and returns to the hand while the
        // replacement goes to the inventory, or to m_36176_ when m_36356_ returns false; holding
        // 1, the copy is empty and the replacement takes its place.
        final ItemStack copy = stack.m_41777_();
        copy.m_41774_(1);
        if (copy.m_41619_())
        {
            player.m_21008_(hand, replacement);
        }
        else
        {
            player.m_21008_(hand, copy);
            if (!player.m_36356_(replacement))
            {
                player.m_36176_(replacement, false);
            }
        }
    }
}
