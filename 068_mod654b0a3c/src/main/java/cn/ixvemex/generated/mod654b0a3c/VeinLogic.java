/*
 * Breaks extra blocks together with the one a player breaks on the server, when area mining is on
 * or the player's chain mode is active and the block qualifies. collectTargets does a
 * breadth-first flood over all 26 neighbours, kept inside a per-axis box around the origin and
 * capped by a block count. It then adds every breakable block in a separate box. onBreak cancels
 * the normal break, mines the origin and the targets in order with the held tool, and handles
 * drops, experience and durability itself. It then reports the mined and dropped totals to
 * ChainState and to the player.
 */
package cn.ixvemex.generated.mod654b0a3c;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * 连锁挖掘：候选方块（同种相连的连锁 + 3×3 区域），以及服务端破坏事件里一并挖掉它们。
 */
@EventBusSubscriber(modid = ChainMinerMod.MOD_ID)
public final class VeinLogic {

    private VeinLogic() {
    }

    /** 方块是否可连锁：默认名单，或所有方块，或白名单里的 id。 */
    public static boolean isChainable(BlockState state) {
        // The all-blocks switch and the default list decide first, so the whitelist is read only
        // when neither matches and the whitelist switch is on.
        if (VeinConfig.ALL_BLOCKS.get() || ChainDefaults.isAllowed(state)) return true;
        if (!VeinConfig.WHITELIST_ON.get()) return false;
        // A block with no registry key can never match the whitelist.
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // 列表里的 id 可省略命名空间（stone 即 minecraft:stone）
        return key != null && VeinConfig.WHITELIST.get().stream().anyMatch(id -> key.equals(ResourceLocation.tryParse(id)));
    }

    /** 挖得动：不是空气，也不是不可破坏的方块。 */
    public static boolean breakable(BlockState state, Level level, BlockPos pos, Player player) {
        // A negative destroy speed is how unbreakable blocks such as bedrock are marked. Air is
        // excluded so that cleared positions are skipped.
        return !state.isAir() && state.getDestroySpeed(level, pos) >= 0;
    }

    /** 起点之外要一起挖的方块：连锁（同种相连，范围盒内，连起点共 max_blocks）和/或区域盒。 */
    public static List<BlockPos> collectTargets(Level level, BlockPos origin, BlockState state, Player player, boolean veinActive) {
        // Insertion order puts chain positions before area positions, and the set drops a position
        // that both passes find.
        Set<BlockPos> out = new LinkedHashSet<>();
        if (veinActive && isChainable(state)) {
            int rx = VeinConfig.radius(VeinConfig.RANGE_X.get());
            int rz = VeinConfig.radius(VeinConfig.RANGE_Z.get());
            int ry = VeinConfig.radius(VeinConfig.RANGE_Y.get());
            // The cap counts the origin. A cap of 64 therefore yields at most 63 extra blocks from
            // the chain pass.
            int max = VeinConfig.MAX_BLOCKS.get();
            Block block = state.getBlock();
            // Serves both as the visited set and as the chain result.
            Set<BlockPos> seen = new LinkedHashSet<>();
            seen.add(origin);
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(seen);
            // 26 邻接（含斜角），按距离由近及远扩展
            while (!queue.isEmpty() && seen.size() < max) {
                BlockPos p = queue.poll();
                for (int dx = -1; dx <= 1 && seen.size() < max; dx++) {
                    for (int dy = -1; dy <= 1 && seen.size() < max; dy++) {
                        for (int dz = -1; dz <= 1 && seen.size() < max; dz++) {
                            // The offset (0,0,0) gives p itself, which is already in seen and is
                            // skipped.
                            BlockPos n = p.offset(dx, dy, dz);
                            if (Math.abs(n.getX() - origin.getX()) > rx || Math.abs(n.getY() - origin.getY()) > ry
                                    || Math.abs(n.getZ() - origin.getZ()) > rz || seen.contains(n)) continue;
                            // Compares Block, not BlockState, so the same block in a different
                            // state (for example, a different facing) still joins the chain.
                            if (level.getBlockState(n).getBlock() != block) continue;
                            seen.add(n);
                            queue.add(n);
                        }
                    }
                }
            }
            // The result holds only extra blocks. onBreak puts the origin back at the front.
            seen.remove(origin);
            out.addAll(seen);
        }
        if (VeinConfig.AREA_ENABLE.get()) {
            int ax = VeinConfig.areaRadiusX(), ay = VeinConfig.areaRadiusY(), az = VeinConfig.areaRadiusZ();
            // The box is inclusive. A radius of 1 on each axis gives 27 positions, or 26 without
            // the origin. This pass checks only breakability, not block type or chainability.
            for (BlockPos p : BlockPos.betweenClosed(origin.offset(-ax, -ay, -az), origin.offset(ax, ay, az))) {
                // betweenClosed reuses one mutable position, so a copy is needed before storing it
                // in the set.
                BlockPos n = p.immutable();
                if (!n.equals(origin) && breakable(level.getBlockState(n), level, n, player)) out.add(n);
            }
        }
        return new ArrayList<>(out);
    }

    /** 服务端破坏：连同候选方块一起用手上的工具挖掉。 */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Respects a cancellation made by an earlier handler.
        if (event.isCanceled()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos origin = event.getPos();
        BlockState state = event.getState();
        boolean veinActive = ChainState.chainActiveFor(player);
        // Returns early when neither mode can apply, before any world scan.
        if (!VeinConfig.AREA_ENABLE.get() && !(veinActive && isChainable(state))) return;
        if (!breakable(state, level, origin, player)) return;
        ItemStack tool = player.getMainHandItem();
        // Returns without cancelling, so the normal single-block break still happens.
        if (VeinConfig.WARN_TOOL.get() && !player.hasCorrectToolForDrops(state)) {
            player.displayClientMessage(Component.translatable("msg.chainminer.wrong_tool").withStyle(ChatFormatting.RED), true);
            return;
        }
        List<BlockPos> targets = collectTargets(level, origin, state, player, veinActive);
        // With no extra blocks, the normal break handles the origin alone.
        if (targets.isEmpty()) return;
        // 起点也由这里挖，掉落物才能一起进背包
        event.setCanceled(true);
        // Index 0 makes the origin the first block mined. The durability rule below relies on
        // mined == 1 meaning the origin.
        targets.add(0, origin);
        // Taken before the loop, so only a tool that was present and then broke stops mining. An
        // empty hand never stops it.
        boolean hadTool = !tool.isEmpty();
        boolean creative = player.hasInfiniteMaterials();
        int mined = 0;
        int gained = 0;
        for (BlockPos pos : targets) {
            if (hadTool && player.getMainHandItem().isEmpty()) break; // 工具碎了
            // The state is read again, because earlier removals or drops may have changed this
            // position. A position that is now air fails breakable and is skipped.
            BlockState s = level.getBlockState(pos);
            if (!breakable(s, level, pos, player)) continue;
            // Drops and experience are worked out before removal, while the block entity still
            // exists. In creative mode there are none.
            List<ItemStack> drops = creative ? List.of()
                    : Block.getDrops(s, level, pos, level.getBlockEntity(pos), player, player.getMainHandItem());
            int xp = creative ? 0 : EnchantmentHelper.processBlockExperience(level, player.getMainHandItem(),
                    s.getExpDrop(level, pos, level.getBlockEntity(pos), player, player.getMainHandItem()));
            // Called while the block is still present, in the same order as a normal break, so the
            // block can react before it is removed.
            s.getBlock().playerWillDestroy(level, pos, s, player);
            level.removeBlock(pos, false);
            if (xp > 0) ExperienceOrb.award(level, Vec3.atCenterOf(pos), xp);
            mined++;
            for (ItemStack drop : drops) {
                // Counts each drop's full size before any of it goes into the inventory.
                gained += drop.getCount();
                // Inventory.add shrinks the stack by the amount stored. Only a leftover, if any,
                // is spawned in the world.
                if (VeinConfig.DIRECT_INVENTORY.get()) player.getInventory().add(drop);
                if (!drop.isEmpty()) Block.popResource(level, pos, drop);
            }
            // Creative mode costs nothing. With NO_DURABILITY on, only the origin costs one point.
            // Otherwise every block does, so 10 blocks cost 10 points.
            if (!creative && (mined == 1 || !VeinConfig.NO_DURABILITY.get())) {
                player.getMainHandItem().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }
        }
        // Runs once after the whole batch, even if the tool broke partway through.
        ChainState.onBlockBroken(player.getUUID());
        ModNetwork.sendToPlayer(player, new ChainResultPacket(mined, gained));
    }
}
