/*
 * Places a one-time starter chest near the overworld respawn point. A player join sets a static
 * pending flag unless the overworld's saved done marker is already true. The level tick handler
 * then tries placement on overworld ticks where GeneratedMod.currentTick() is a multiple of 20,
 * and retries until it succeeds. Placement searches square rings around the respawn position, sets
 * a chest facing that position, fills it, and only then sets the marker.
 */
package cn.ixvemex.generated.abyssaltrials;

import com.mojang.serialization.Codec;

import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * 世界创建后的唯一一次新手补给。
 */
public final class StarterChest {
    private static final String STATE_ID = "abyssal_trials_starter_chest";

    /**
     * Saved with the level through the BOOL codec, so the done state outlives restarts; only the
     * overworld's copy is read or written.
     */
    private static final AttachmentType<Boolean> STARTER_CHEST_DONE = AttachmentRegistry.createPersistent(
            Identifier.fromNamespaceAndPath("abyssal_trials", STATE_ID),
            Codec.BOOL
    );

    /**
     * Held in memory only and shared by the tick calls of every level; a restart clears it, and
     * the next join sets it again while the marker is still false.
     */
    private static boolean pending;

    private StarterChest() {
    }

    public static void register() {
        ServerPlayerEvents.JOIN.register(player -> onJoin(player.level().getServer()));
        ServerTickEvents.END_LEVEL_TICK.register(StarterChest::tick);
    }

    private static void onJoin(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld != null && !marker(overworld)) {
            pending = true;
        }
    }

    private static void tick(ServerLevel world) {
        // Cheap filters come first: nothing pending, a level other than the overworld, or a tick
        // count not divisible by 20 (40 passes, 41 does not).
        if (!pending
                || world.dimension() != Level.OVERWORLD
                || GeneratedMod.currentTick() % 20L != 0L) {
            return;
        }
        if (marker(world)) {
            pending = false;
            return;
        }
        // A failed attempt keeps pending true, so the next qualifying tick tries again.
        if (place(world)) {
            pending = false;
        }
    }

    private static boolean marker(ServerLevel world) {
        // getAttachedOrSet stores FALSE when the attachment is absent, so the first check also
        // initializes it.
        return Boolean.TRUE.equals(world.getAttachedOrSet(STARTER_CHEST_DONE, Boolean.FALSE));
    }

    private static boolean place(ServerLevel world) {
        BlockPos spawn = world.getRespawnData().pos();
        BlockPos spot = findSpot(world, spawn);
        if (spot == null) {
            return false;
        }
        world.getChunkAt(spot);

        BlockState state = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, facingToward(spot, spawn));
        if (!world.getFluidState(spot).isEmpty()) {
            state = state.setValue(ChestBlock.WATERLOGGED, Boolean.TRUE);
        }
        // Flag 3 notifies neighbours and sends the change to clients; if the level refuses the
        // block, this returns false and placement is retried later.
        if (!world.setBlock(spot, state, 3)) {
            return false;
        }

        // The marker is set only after the chest entity exists and is filled, so a missing block
        // entity leaves the job pending.
        if (world.getBlockEntity(spot) instanceof ChestBlockEntity chest) {
            fill(world, chest);
            world.setAttached(STARTER_CHEST_DONE, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * Walks square rings of radius 1 to 16 around the respawn column, skipping the column itself;
     * each ring has 8 × radius columns, 1088 in all. It returns the first solid top with two air
     * blocks above it. Failing that, it returns the first top with water then air above it, or
     * null.
     */
    private static BlockPos findSpot(ServerLevel world, BlockPos spawn) {
        BlockPos wet = null;
        for (int radius = 1; radius <= 16; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the ring's edge: at radius 2, (2, -1) passes, while (1, 1) was
                    // already visited at radius 1.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    BlockPos column = spawn.offset(dx, 0, dz);
                    int topY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
                    // Starts at the heightmap value, capped at 319, and descends through air until
                    // a block is met or y reaches -64.
                    int y = Math.min(topY, 319);
                    while (y > -64) {
                        BlockPos ground = new BlockPos(column.getX(), y, column.getZ());
                        BlockState state = world.getBlockState(ground);
                        if (state.isAir()) {
                            y--;
                            continue;
                        }
                        if (!state.getFluidState().isEmpty()) {
                            break;
                        }
                        BlockPos up = ground.above();
                        boolean dry = world.getBlockState(up).isAir()
                                && world.getBlockState(up.above()).isAir();
                        boolean submerged = world.getBlockState(up).is(Blocks.WATER)
                                && world.getBlockState(up.above()).isAir();
                        if (dry) {
                            return up;
                        }
                        // Only the first underwater candidate is kept; the search goes on looking
                        // for a dry spot.
                        if (submerged && wet == null) {
                            wet = up;
                        }
                        // Any other top, such as a fluid or a block with something solid above it,
                        // ends this column without a result.
                        break;
                    }
                }
            }
        }
        return wet;
    }

    /**
     * Picks the axis with the larger offset, and ties go to east or west. For a spot 3 east and 3
     * north of spawn, dx = -3 and dz = 3, so the chest faces west.
     */
    private static Direction facingToward(BlockPos from, BlockPos to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    private static void fill(ServerLevel world, ChestBlockEntity chest) {
        ItemStack[] slots = new ItemStack[27];
        slots[0] = welcomeBook();
        slots[1] = proofSword(world);
        // Slots 6-8, 15-17 and 24-26 form the right-hand 3 × 3 block of the 9-wide, 3-row chest.
        // Index 4 is its centre, slot 16, which gets the apple, and the other eight get gold
        // blocks.
        int[] grid = {6, 7, 8, 15, 16, 17, 24, 25, 26};
        for (int i = 0; i < grid.length; i++) {
            slots[grid[i]] = i == 4
                    ? new ItemStack(Items.APPLE)
                    : new ItemStack(Items.GOLD_BLOCK);
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                chest.setItem(i, slots[i]);
            }
        }
        chest.setChanged();
    }

    private static ItemStack welcomeBook() {
        Component pageOne = Component.translatable("book.abyssal_trials.page_one");
        Component pageTwo = Component.translatable("book.abyssal_trials.page_two");
        WrittenBookContent content = new WrittenBookContent(
                Filterable.passThrough("Nightmare Survival Guide"),
                "Abyssal Trials",
                0,
                List.of(Filterable.passThrough(pageOne), Filterable.passThrough(pageTwo)),
                true
        );
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        return book;
    }

    private static ItemStack proofSword(ServerLevel world) {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        Holder<Enchantment> sharpness = world.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SHARPNESS);
        // Adds Sharpness at level 150, far past the enchanting-table maximum of 5.
        sword.enchant(sharpness, 150);
        sword.set(
                DataComponents.CUSTOM_NAME,
                Component.translatable("item.abyssal_trials.noob_proof").withStyle(ChatFormatting.GOLD)
        );
        return sword;
    }
}
