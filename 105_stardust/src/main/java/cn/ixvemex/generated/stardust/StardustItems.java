/*
 * Registers the mod's items under the "stardust" namespace through one DeferredRegister, and
 * defines the flask item that converts certain blocks when used on them. Each RegistryObject holds
 * only a name and a supplier, so each item is built, and for block items the StardustBlocks lookup
 * is done, only when ITEMS performs its registration. StardustFlaskItem turns an f_50091_ block
 * into the infusion table, or an f_49996_ or f_152468_ block plus matching neighbors into the
 * matching dust-covered ore. When a player is present and their f_35937_ flag is not set, it
 * consumes one flask and hands back an Items.f_42590_ stack.
 */
package cn.ixvemex.generated.stardust;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class StardustItems {
    /**
     * Every field below adds its entry to this one register, and the namespace string given here
     * applies to all of their ids.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "stardust");

    public static final RegistryObject<Item> STARDUST_FLASK = ITEMS.register("stardust_flask", () -> new StardustFlaskItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> STAR_IRON_INGOT = ITEMS.register("star_iron_ingot", () -> new Item(new Item.Properties()));
    /**
     * The .get() call sits inside the lambda, so the block is looked up only when this item is
     * built during registration, not when the class loads.
     */
    public static final RegistryObject<Item> DUST_COVERED_IRON_ORE = ITEMS.register("dust_covered_iron_ore", () -> new BlockItem(StardustBlocks.DUST_COVERED_IRON_ORE.get(), new Item.Properties()));
    public static final RegistryObject<Item> DEEPSLATE_DUST_COVERED_IRON_ORE = ITEMS.register("deepslate_dust_covered_iron_ore", () -> new BlockItem(StardustBlocks.DEEPSLATE_DUST_COVERED_IRON_ORE.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_ENERGY_FURNACE = ITEMS.register("star_energy_furnace", () -> new BlockItem(StardustBlocks.STAR_ENERGY_FURNACE.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_BLOCK = ITEMS.register("star_iron_block", () -> new BlockItem(StardustBlocks.STAR_IRON_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_WOOD = ITEMS.register("star_wood", () -> new BlockItem(StardustBlocks.STAR_WOOD.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_WOOD_PLANKS = ITEMS.register("star_wood_planks", () -> new BlockItem(StardustBlocks.STAR_WOOD_PLANKS.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_WOOD_STICK = ITEMS.register("star_wood_stick", () -> new Item(new Item.Properties()));
    /**
     * The five tool entries share one m_41503_ argument, Tiers.IRON.m_6609_(), and each passes it
     * to its own item class.
     */
    public static final RegistryObject<Item> STAR_IRON_SWORD = ITEMS.register("star_iron_sword", () -> new StarIronSwordItem(new Item.Properties().m_41503_(Tiers.IRON.m_6609_())));
    public static final RegistryObject<Item> STAR_IRON_PICKAXE = ITEMS.register("star_iron_pickaxe", () -> new StarIronPickaxeItem(new Item.Properties().m_41503_(Tiers.IRON.m_6609_())));
    public static final RegistryObject<Item> STAR_IRON_AXE = ITEMS.register("star_iron_axe", () -> new StarIronAxeItem(new Item.Properties().m_41503_(Tiers.IRON.m_6609_())));
    public static final RegistryObject<Item> STAR_IRON_SHOVEL = ITEMS.register("star_iron_shovel", () -> new StarIronShovelItem(new Item.Properties().m_41503_(Tiers.IRON.m_6609_())));
    public static final RegistryObject<Item> STAR_IRON_HOE = ITEMS.register("star_iron_hoe", () -> new StarIronHoeItem(new Item.Properties().m_41503_(Tiers.IRON.m_6609_())));
    public static final RegistryObject<Item> STAR_INFUSION_TABLE = ITEMS.register("star_infusion_table", () -> new BlockItem(StardustBlocks.STAR_INFUSION_TABLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> MIRROR_STAR_BASIN = ITEMS.register("mirror_star_basin", () -> new BlockItem(StardustBlocks.MIRROR_STAR_BASIN.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_GATHERING_MIRROR = ITEMS.register("star_gathering_mirror", () -> new BlockItem(StardustBlocks.STAR_GATHERING_MIRROR.get(), new Item.Properties()));
    public static final RegistryObject<Item> ASCENSION_PLATFORM = ITEMS.register("ascension_platform", () -> new BlockItem(StardustBlocks.ASCENSION_PLATFORM.get(), new Item.Properties()));
    public static final RegistryObject<Item> STAR_LAMP = ITEMS.register("star_lamp", () -> new BlockItem(StardustBlocks.STAR_LAMP.get(), new Item.Properties()));
    /**
     * The bucket receives StardustFluids.NIGHTGLOW_WATER itself rather than a .get() result, which
     * leaves resolving the fluid to BucketItem.
     */
    public static final RegistryObject<Item> NIGHTGLOW_WATER_BUCKET = ITEMS.register("nightglow_water_bucket", () -> new BucketItem(StardustFluids.NIGHTGLOW_WATER, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> NIGHTGLOW_WATER_BOTTLE = ITEMS.register("nightglow_water_bottle", () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> STARDUST_GIFT = ITEMS.register("stardust_gift", () -> new StardustGiftItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> STARDUST_NECKLACE = ITEMS.register("stardust_necklace", () -> new StardustNecklaceItem(new Item.Properties()));
    public static final RegistryObject<Item> STARDUST_HORSESHOE = ITEMS.register("stardust_horseshoe", () -> new StardustHorseshoeItem(new Item.Properties()));
    public static final RegistryObject<Item> NEBULA_AMULET = ITEMS.register("nebula_amulet", () -> new NebulaAmuletItem(new Item.Properties()));
    public static final RegistryObject<Item> FLASH_STAR_RING = ITEMS.register("flash_star_ring", () -> new FlashStarRingItem(new Item.Properties()));
    public static final RegistryObject<Item> STAR_BOND_THREAD = ITEMS.register("star_bond_thread", () -> new StarBondThreadItem(new Item.Properties().m_41487_(1)));

    /**
     * The class is never instantiated; it only holds static registry fields and the nested flask
     * type.
     */
    private StardustItems() {}

    /**
     * Its constructor is private, so only this outer class can build it; the STARDUST_FLASK
     * supplier above is the one place that does.
     */
    public static final class StardustFlaskItem extends Item {
        private StardustFlaskItem(Properties properties) {
            super(properties);
        }

        /**
         * The f_50091_ branch is tried first, then the two ore types; any other block returns PASS
         * and changes nothing on either side.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            BlockPos pos = context.m_8083_();
            BlockState target = level.m_8055_(pos);
            if (target.m_60713_(Blocks.f_50091_)) {
                // Block edits, stack changes, sound and particles run only when f_46443_ is false;
                // the other side goes straight to the return, so both sides return the same
                // m_19078_ result.
                if (!level.f_46443_) {
                    Player player = context.m_43723_();
                    // Only the clicked block is replaced here; unlike the ore branch, neighbors
                    // are not examined.
                    level.m_7731_(pos, StardustBlocks.STAR_INFUSION_TABLE.get().m_49966_(), 3);
                    // The award is called before the null check below, so AdvancementHelper.award
                    // is given whatever m_43723_ returned, including null.
                    AdvancementHelper.award(player, "transform_workbench");
                    // Consuming the flask and returning the bottle are both skipped when there is
                    // no player or when the player's f_35937_ flag is set.
                    if (player != null && !player.m_150110_().f_35937_) {
                        context.m_43722_().m_41774_(1);
                        // If m_36356_ returns false, the same kind of stack goes to m_7197_
                        // instead, so the player receives the returned item either way.
                        if (!player.m_36356_(new ItemStack(Items.f_42590_))) {
                            player.m_7197_(new ItemStack(Items.f_42590_), false, false);
                        }
                    }
                    level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.1F);
                    ((ServerLevel) level).m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 28, 0.65D, 0.45D, 0.65D, 0.05D);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }

        // The clicked block decides the result for the whole use: f_152468_ becomes
        // DEEPSLATE_DUST_COVERED_IRON_ORE and f_49996_ becomes DUST_COVERED_IRON_ORE.
        boolean deepslate = target.m_60713_(Blocks.f_152468_);
        boolean normal = target.m_60713_(Blocks.f_49996_);
            if (!normal && !deepslate) {
                return InteractionResult.PASS;
            }

            if (!level.f_46443_) {
                // The set starts with the clicked position, and a neighbor joins it only if it is
                // the same one of the two block types, so an f_49996_ block beside an f_152468_
                // one is left alone.
                java.util.Set<BlockPos> affected = new java.util.HashSet<>();
                affected.add(pos);
                for (Direction direction : Direction.values()) {
                    // NORTH, SOUTH, EAST and WEST always pass, and the other directions pass only
                    // when m_122478_ holds for their axis, so at most seven positions change; for
                    // example, the clicked block with two matching neighbors gives three
                    // replacements but costs only one flask.
                    if (direction.m_122434_().m_122478_() || direction == Direction.NORTH || direction == Direction.SOUTH || direction == Direction.EAST || direction == Direction.WEST) {
                        BlockPos other = pos.m_121945_(direction);
                        if (level.m_8055_(other).m_60713_(deepslate ? Blocks.f_152468_ : Blocks.f_49996_)) {
                            affected.add(other);
                        }
                    }
                }

                for (BlockPos affectedPos : affected) {
                    level.m_7731_(affectedPos, (deepslate ? StardustBlocks.DEEPSLATE_DUST_COVERED_IRON_ORE : StardustBlocks.DUST_COVERED_IRON_ORE).get().m_49966_(), 3);
                }

            ItemStack stack = context.m_43722_();
                // This applies the same rule as the table branch: nothing is consumed or returned
                // without a player, or when f_35937_ is set.
                if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_) {
                    stack.m_41774_(1);
                    if (!context.m_43723_().m_36356_(new ItemStack(Items.f_42590_))) {
                        context.m_43723_().m_7197_(new ItemStack(Items.f_42590_), false, false);
                    }
            }
            context.m_43725_().m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.8F, 1.3F);
            ((ServerLevel) level).m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 20, 0.7D, 0.7D, 0.7D, 0.04D);
            // Here the award comes after the blocks are changed and the flask is spent, whereas
            // the table branch awards before consuming.
            AdvancementHelper.award(context.m_43723_(), "cover_iron");
        }

        // This return is reached on both sides for the two ore types; only the side where f_46443_
        // is false has done any work before it.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
}
