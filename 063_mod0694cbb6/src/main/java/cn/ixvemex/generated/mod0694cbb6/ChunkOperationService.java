/*
 * Runs a chunk-wide block job for one player, spread across server ticks. start queues every block
 * position in the player's current chunk and stores the job in a shared static map keyed by the
 * player. Each tick call then drains one budgeted slice of that queue. Deconstruct mode turns
 * every non-air block into air and, once the queue is empty, lays a bedrock floor. Ore mode breaks
 * only ore blocks and gives their drops to the player. A job aborts if the player dies, changes
 * level or leaves the chunk, and on completion loose items in the chunk are pulled to the player.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;

public final class ChunkOperationService {
    /**
     * Holds at most one pending job per player. An entry lives from start until tick finishes or
     * aborts it, or until clear empties the map.
     */
    private static final Map<UUID, Operation> OPERATIONS = new HashMap<>();

    public static boolean startDeconstruct(ServerPlayer player) {
        return start(player, Mode.DECONSTRUCT);
    }

    public static boolean startMineOres(ServerPlayer player) {
        return start(player, Mode.MINE_ORES);
    }

    private static boolean start(ServerPlayer player, Mode mode) {
        // A second start while a job is pending is refused with a message and returns false,
        // leaving the running job untouched.
        if (OPERATIONS.containsKey(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("已有一个区块剑技正在执行，请稍候。"), true);
            return false;
        }
        // The target chunk is fixed from the player's block position at start, and tick compares
        // against it to detect leaving.
        ChunkPos chunk = new ChunkPos(player.m_20183_());
        ArrayDeque<BlockPos> positions = new ArrayDeque<>();
        int minY = player.m_284548_().m_141937_();
        int maxY = player.m_284548_().m_151558_();
        // Positions are queued bottom-up, layer by layer, with x outer and z inner, so each layer
        // adds 256 positions. With a height range of -64 to 320 that is 384 layers and 98,304
        // positions, or 98,048 in deconstruct mode, which skips the bottom layer.
        for (int y = minY; y < maxY; y++) {
            // 解构协议：最底层由系统铺回基岩维生面，其余全部空气化。
            if (mode == Mode.DECONSTRUCT && y == minY) continue;
            for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
                for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                    positions.addLast(new BlockPos(x, y, z));
                }
            }
        }
        // The enchantment level is read from the held item only in ore mode and clamped to zero or
        // more. Deconstruct mode stores zero.
        int fortune = mode == Mode.MINE_ORES
                ? Math.max(0, player.m_21205_().getEnchantmentLevel(Enchantments.f_44987_))
                : 0;
        OPERATIONS.put(player.m_20148_(), new Operation(player.m_284548_(), chunk, mode, positions, fortune));
        player.m_5661_(Component.m_237113_(mode == Mode.DECONSTRUCT
                ? "区块解构开始：将清空当前区块，仅保留最底层基岩。"
                : "区块结构·矿物开始：将挖掘当前区块内的全部矿物并吸取掉落。"), true);
        SkillEngine.visual(player, true, true, true);
        return true;
    }

    /**
     * Each call dequeues at most one budget of positions. Skipped air and non-ore positions still
     * use up budget, so a budget of 500 removes at most 500 positions per call however few blocks
     * actually change.
     */
    public static void tick(ServerPlayer player) {
        Operation operation = OPERATIONS.get(player.m_20148_());
        if (operation == null) return;
        // Aborting discards the rest of the queue. Blocks already removed stay removed and no
        // bedrock floor is laid.
        if (!player.m_6084_()
                || player.m_284548_() != operation.level
                || !new ChunkPos(player.m_20183_()).equals(operation.chunk)) {
            OPERATIONS.remove(player.m_20148_());
            player.m_5661_(Component.m_237113_("已离开目标区块，区块剑技中止。"), true);
            return;
        }
        int processed = 0;
        int budget = operation.mode == Mode.DECONSTRUCT ? AbilityTuning.DECONSTRUCT_BUDGET.ticks() : AbilityTuning.ORE_BUDGET.ticks();
        // processed++ compares the old value, so the loop runs at most budget times. A budget of
        // zero or less dequeues nothing that call.
        while (processed++ < budget && !operation.positions.isEmpty()) {
            BlockPos pos = operation.positions.removeFirst();
            BlockState state = operation.level.m_8055_(pos);
            if (state.m_60795_()) continue;
            if (operation.mode == Mode.DECONSTRUCT) {
                // Flag 3 both notifies neighbours and sends the change to clients. changed counts
                // only replacements that succeeded.
                if (operation.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) operation.changed++;
                continue;
            }
            if (!isOre(state)) continue;
            // Drops are rolled before the block is removed, since the loot roll reads the block
            // state and block entity still at pos.
            collectDrops(player, operation.level, pos, state, operation.fortune);
            if (operation.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) operation.changed++;
        }
        // Finishing steps run only once the queue is empty. The map entry is removed first, so a
        // new start can follow at once.
        if (!operation.positions.isEmpty()) return;
        OPERATIONS.remove(player.m_20148_());
        if (operation.mode == Mode.DECONSTRUCT) placeBedrockFloor(operation);
        absorbNearbyDrops(player, operation.chunk);
        operation.level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                36, 1.0, 1.0, 1.0, 0.08);
        operation.level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS,
                0.6F, operation.mode == Mode.DECONSTRUCT ? 0.65F : 1.25F);
        player.m_5661_(Component.m_237113_((operation.mode == Mode.DECONSTRUCT
                ? "区块解构完成，共清除 " : "区块结构·矿物完成，共挖掘 ") + operation.changed + " 个方块。"), true);
    }

    /**
     * A block counts as an ore if it has the common ores tag, any of eight listed block tags, or a
     * registry path ending in "_ore" or starting with "ore_". For example, the path
     * "deepslate_iron_ore" matches by suffix.
     */
    private static boolean isOre(BlockState state) {
        String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        return state.m_204336_(Tags.Blocks.ORES)
                || state.m_204336_(BlockTags.f_144262_)
                || state.m_204336_(BlockTags.f_144264_)
                || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_13043_)
                || state.m_204336_(BlockTags.f_144260_)
                || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_144259_)
                || state.m_204336_(BlockTags.f_144263_)
                || path.endsWith("_ore")
                || path.startsWith("ore_");
    }

    /**
     * Loot is rolled with a fresh tool stack, enchanted with the given level only when it is above
     * zero, and with the player as breaker. An empty loot list falls back to the block's own item.
     * Each non-empty stack is offered to the inventory, and any stack the add call reports as not
     * taken is spawned at the player with no pickup delay.
     */
    private static void collectDrops(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, int fortune) {
        BlockEntity blockEntity = level.m_7702_(pos);
        ItemStack tool = new ItemStack(Items.f_42395_);
        if (fortune > 0) tool.m_41663_(Enchantments.f_44987_, fortune);
        List<ItemStack> drops = new ArrayList<>(Block.m_49874_(state, level, pos, blockEntity, player, tool));
        if (drops.isEmpty()) drops.add(new ItemStack(state.m_60734_().m_5456_()));
        for (ItemStack drop : drops) {
            if (drop.m_41619_() || player.m_150109_().m_36054_(drop)) continue;
            ItemEntity entity = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), drop);
            entity.m_32061_();
            level.m_7967_(entity);
        }
    }

    /**
     * Every item entity in the chunk's full column is moved half a block above the player, given
     * an upward push of 0.2 and a horizontal push of 0.02 per block of the player's offset from
     * the chunk centre, and made collectable at once. For example, standing 4 blocks east of
     * centre gives an x velocity of 0.08.
     */
    private static void absorbNearbyDrops(ServerPlayer player, ChunkPos chunk) {
        double centerX = chunk.m_151390_();
        double centerZ = chunk.m_151393_();
        // The +1 on the upper x and z widens the box to cover the whole width of the last block
        // column, because the chunk's max coordinates are inclusive.
        for (ItemEntity entity : player.m_284548_().m_45976_(ItemEntity.class,
                new AABB(chunk.m_45604_(), player.m_284548_().m_141937_(), chunk.m_45605_(),
                        chunk.m_45608_() + 1, player.m_284548_().m_151558_(), chunk.m_45609_() + 1))) {
            entity.m_6021_(player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_());
            entity.m_20334_((player.m_20185_() - centerX) * 0.02, 0.2, (player.m_20189_() - centerZ) * 0.02);
            entity.m_32061_();
        }
    }

    /**
     * Fills all 256 positions of the lowest layer, which start left out of the queue, with
     * bedrock.
     */
    private static void placeBedrockFloor(Operation operation) {
        int y = operation.level.m_141937_();
        for (int x = operation.chunk.m_45604_(); x <= operation.chunk.m_45608_(); x++) {
            for (int z = operation.chunk.m_45605_(); z <= operation.chunk.m_45609_(); z++) {
                operation.level.m_7731_(new BlockPos(x, y, z), Blocks.f_50752_.m_49966_(), 3);
            }
        }
    }

    /**
     * Discards every pending job at once, without messages, drop collection or bedrock floors.
     */
    public static void clear() {
        OPERATIONS.clear();
    }

    private enum Mode {DECONSTRUCT, MINE_ORES}

    /**
     * Mutable state for one job. tick consumes positions in place, and changed counts successful
     * replacements for the final message.
     */
    private static final class Operation {
        private final ServerLevel level;
        private final ChunkPos chunk;
        private final Mode mode;
        private final ArrayDeque<BlockPos> positions;
        private final int fortune;
        private int changed;

        private Operation(ServerLevel level, ChunkPos chunk, Mode mode, ArrayDeque<BlockPos> positions, int fortune) {
            this.level = level;
            this.chunk = chunk;
            this.mode = mode;
            this.positions = positions;
            this.fortune = fortune;
        }
    }

    private ChunkOperationService() {
    }
}
