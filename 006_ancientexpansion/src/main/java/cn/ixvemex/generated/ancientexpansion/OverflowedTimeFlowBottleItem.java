/*
 * Used on plain sand, the overflowed bottle turns the block into suspicious sand with a randomly
 * chosen vanilla archaeology loot table. Used on a sniffer egg, it makes the egg's block tick run
 * on the next game tick. In either case the server uses up one bottle and gives back an empty
 * time-flow bottle. On the client it only plays a chime for eggs and reports success.
 */
package cn.ixvemex.generated.ancientexpansion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnifferEggBlock;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

public class OverflowedTimeFlowBottleItem extends Item {
    /**
     * The six vanilla archaeology loot tables that placeSuspiciousSand picks from, each with the
     * same chance.
     */
    private static final List<ResourceKey<LootTable>> ARCHAEOLOGY_LOOT_TABLES = List.of(
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("archaeology/desert_pyramid")),
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("archaeology/desert_well")),
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("archaeology/ocean_ruin_cold")),
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("archaeology/ocean_ruin_warm")),
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("archaeology/trail_ruins_common")),
        ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("archaeology/trail_ruins_rare")));

    public OverflowedTimeFlowBottleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState clicked = level.getBlockState(pos);

        boolean onSand = clicked.is(Blocks.SAND);
        boolean onEgg = clicked.getBlock() instanceof SnifferEggBlock;
        // Any other block passes, so the click can still be handled elsewhere.
        if (!onSand && !onEgg) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide) {
            if (onEgg) {
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6f, 1.5f);
            }
            return InteractionResult.SUCCESS;
        }

        Player player = context.getPlayer();
        // With no player there is nowhere to return the empty bottle, so nothing changes.
        if (player == null) {
            return InteractionResult.PASS;
        }

        ServerLevel serverLevel = (ServerLevel)level;
        if (onSand) {
            placeSuspiciousSand(serverLevel, pos, level.random);
        } else {
            SnifferEggBlock egg = (SnifferEggBlock)clicked.getBlock();
            // Clearing scheduled ticks in the one-block box at pos first drops any pending tick
            // for the egg. Only the newly scheduled tick then runs, one game tick later.
            serverLevel.getBlockTicks().clearArea(new BoundingBox(pos));
            serverLevel.scheduleTick(pos, egg, 1);
        }

        ItemStack held = context.getItemInHand();
        held.shrink(1);
        ItemStack emptied = new ItemStack(GeneratedMod.TIME_FLOW_BOTTLE.get());
        // If this was the last bottle, the empty one takes its slot. Otherwise it goes into the
        // inventory, and it is dropped at the player when the inventory is full.
        if (held.isEmpty()) {
            player.setItemInHand(context.getHand(), emptied);
        } else if (!player.getInventory().add(emptied)) {
            player.drop(emptied, false);
        }
        return InteractionResult.CONSUME;
    }

    private static void placeSuspiciousSand(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState state = Blocks.SUSPICIOUS_SAND.defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof BrushableBlockEntity blockEntity) {
            // nextInt(6) gives 0 to 5; for example, 4 selects trail_ruins_common. The random long
            // becomes the loot seed.
            ResourceKey<LootTable> loot = ARCHAEOLOGY_LOOT_TABLES.get(random.nextInt(ARCHAEOLOGY_LOOT_TABLES.size()));
            blockEntity.setLootTable(loot, random.nextLong());
            // Marks the block entity as changed so the new loot table is saved with the chunk.
            blockEntity.setChanged();
        }
    }
}
