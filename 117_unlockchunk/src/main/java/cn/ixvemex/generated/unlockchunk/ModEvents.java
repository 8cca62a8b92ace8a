/*
 * Enforces chunk access on the server, in the overworld only. Breaking, left-clicking and placing
 * blocks by non-fake players is cancelled when ChunkRegistry.isAccessible denies the target chunk,
 * and each denial ends in the throttled promptLocked notice, which carries the chunk's price. An
 * empty-handed right click inside a denied chunk instead posts a chat offer whose button runs
 * "/vault unlock". Placing a coin vault records the placer as its owner, and storage card recipes
 * are stripped at server start and on datapack sync. Login, logout and per-tick hooks drive the
 * wallet, the wheel and the unlock-table sync, while every throttle is a per-UUID map of
 * wall-clock milliseconds.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件总线：区块地权执法（服务端）。
 */
@EventBusSubscriber(modid = "unlockchunk")
public final class ModEvents {

    private static final Logger LOGGER = LoggerFactory.getLogger("chunk_survival/storage_card");

    private ModEvents() {
    }

    // ===== 地权执法 =====
    static final Map<BlockPos, UUID> PENDING_VAULT_OWNERS = new HashMap<>();
    /**
     * Holds the packed ChunkPos.toLong of the last chunk onPlayerTick sampled for each player, so
     * the access check runs only when the player crosses into a different chunk.
     */
    private static final Map<UUID, Long> LAST_CHUNK = new HashMap<>();
    /**
     * Holds the time in milliseconds of each player's last locked-chunk notice; promptLocked drops
     * any new notice within 2.5 seconds of it.
     */
    private static final Map<UUID, Long> PROMPT_COOLDOWN = new HashMap<>();

    /**
     * True only for a ServerLevel whose dimension is the overworld, so client-side levels, the
     * Nether and the End are never enforced.
     */
    private static boolean overworld(LevelReader level) {
        return level instanceof ServerLevel sl && sl.dimension() == Level.OVERWORLD;
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp) || sp instanceof FakePlayer) return;
        if (!overworld(event.getLevel())) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        // Uses the chunk of the broken block, not the player's, so reaching across a chunk border
        // into a denied chunk is still blocked.
        ChunkPos chunk = new ChunkPos(event.getPos());
        if (!ChunkRegistry.isAccessible(level.getServer(), sp.getUUID(), chunk)) {
            event.setCanceled(true);
            promptLocked(level.getServer(), sp, chunk);
        }
    }

    /**
     * Checks the clicked block's chunk at the left-click stage, independently of the break event
     * above; the shared prompt cooldown keeps repeated clicks from flooding the action bar.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp instanceof FakePlayer) return;
        if (!overworld(event.getLevel())) return;
        MinecraftServer server = event.getLevel().getServer();
        ChunkPos chunk = new ChunkPos(event.getPos());
        if (!ChunkRegistry.isAccessible(server, sp.getUUID(), chunk)) {
            event.setCanceled(true);
            promptLocked(server, sp, chunk);
        }
    }

    // ====== 右键放置锁：目标格（点击面相邻格）所在区块未解锁则拒绝 ======
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp instanceof FakePlayer) return;
        if (!overworld(event.getLevel())) return;
        ItemStack stack = event.getItemStack();
        // Checks held block items only; other items and empty hands fall through to normal
        // handling and to the purchase offer handler.
        if (!(stack.getItem() instanceof BlockItem)) return;
        // Checks the clicked block's neighbour on the clicked face, where a placed block would
        // land. For example, clicking the east face of a block at x=15 checks x=16, which lies in
        // chunk x=1 rather than 0. A missing face is treated as UP.
        Direction face = event.getFace() == null ? Direction.UP : event.getFace();
        ChunkPos chunk = new ChunkPos(event.getPos().relative(face));
        MinecraftServer server = event.getLevel().getServer();
        if (ChunkRegistry.isAccessible(server, sp.getUUID(), chunk)) return;

        // Setting FAIL makes the cancelled interaction report a failure result.
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
        // 放置被拒绝后，把双手的真实库存显式同步回客户端。
        resyncHands(sp);
        promptLocked(server, sp, chunk);
    }

    /**
     * Sends the server's copies of the held hotbar stack and the offhand stack so a refused
     * placement is corrected on the client. Container 0 is the player's inventory menu, where
     * hotbar slots start at 36 (selected slot 3 → menu slot 39) and the offhand is slot 45.
     */
    private static void resyncHands(ServerPlayer sp) {
        // Both packets carry this freshly incremented state id.
        int stateId = sp.inventoryMenu.incrementStateId();
        int selected = sp.getInventory().selected;
        sp.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(
                0, stateId, 36 + selected, sp.getInventory().getItem(selected).copy()));
        sp.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(
                0, stateId, 45, sp.getOffhandItem().copy()));
    }

    // 放置事件兜底：多方块放置（EntityMultiPlaceEvent）检查所有点位，
    // 任一落在未解锁区块即取消并重同步库存。
    private static boolean denyLockedPlacement(BlockEvent.EntityPlaceEvent event, ServerPlayer sp, ServerLevel level) {
        if (sp instanceof FakePlayer) return false;
        if (level.dimension() != Level.OVERWORLD) return false;
        // Multi-place events, such as for multi-block structures, contribute every replaced
        // position; single placements contribute only the event position.
        List<BlockPos> positions = new ArrayList<>();
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot s : multi.getReplacedBlockSnapshots()) positions.add(s.getPos());
        } else {
            positions.add(event.getPos());
        }
        MinecraftServer server = level.getServer();
        ChunkPos blocked = null;
        // Stops at the first denied chunk, and that chunk is the one quoted in the prompt.
        for (BlockPos pos : positions) {
            ChunkPos chunk = new ChunkPos(pos);
            if (!ChunkRegistry.isAccessible(server, sp.getUUID(), chunk)) {
                blocked = chunk;
                break;
            }
        }
        // False means nothing was denied, so onEntityPlace continues to the vault-owner logic;
        // true tells it to stop.
        if (blocked == null) return false;
        event.setCanceled(true);
        resyncHands(sp);
        promptLocked(server, sp, blocked);
        return true;
    }

    // 在未解锁区块空手右键（点方块或点空气）→ 发送带购买按钮的报价消息。
    @SubscribeEvent
    public static void onEmptyRightClickBlockOffer(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        maybeOfferPurchase(sp, event.getItemStack());
    }

    @SubscribeEvent
    public static void onEmptyRightClickItemOffer(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        maybeOfferPurchase(sp, event.getItemStack());
    }

    private static final Map<UUID, Long> PURCHASE_COOLDOWN = new HashMap<>();

    /**
     * Offers the chunk the player stands in, not the chunk of any clicked block. It acts only for
     * an empty hand, a non-fake non-spectator player in the overworld, and a denied chunk.
     */
    private static void maybeOfferPurchase(ServerPlayer sp, ItemStack held) {
        if (!held.isEmpty()) return;  // 只对空手生效
        if (sp instanceof FakePlayer || sp.isSpectator()) return;
        if (!(sp.level() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;
        MinecraftServer server = level.getServer();
        ChunkPos chunk = sp.chunkPosition();
        if (ChunkRegistry.isAccessible(server, sp.getUUID(), chunk)) return;
        long now = System.currentTimeMillis();
        Long last = PURCHASE_COOLDOWN.get(sp.getUUID());
        // Sends nothing within 1.2 seconds of the previous offer; both right-click handlers share
        // this per-player timestamp.
        if (last != null && now - last < 1_200) return;
        PURCHASE_COOLDOWN.put(sp.getUUID(), now);
        int price = ChunkRegistry.priceFor(server, sp.getUUID(), chunk);
        long balance = CoinWallet.balanceOf(server, sp.getUUID());
        // Affordability changes only the button colour, gold or red, and the click command is
        // attached either way. For example, a balance of 80 against a price of 100 shows a red
        // button.
        boolean affordable = balance >= price;
        Component button = Component.translatable("msg.unlockchunk.buy_button")
                .withStyle(s -> s.applyFormat(affordable ? ChatFormatting.GOLD : ChatFormatting.RED)
                        .withBold(true).withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vault unlock"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("msg.unlockchunk.buy_hover",
                                        chunk.x, chunk.z, price))));
        // Passes the translation arguments in this order: chunk x, chunk z, price, balance.
        sp.sendSystemMessage(Component.translatable(
                        "msg.unlockchunk.buy_offer", chunk.x, chunk.z, price, balance)
                .withStyle(ChatFormatting.YELLOW).append(Component.literal(" ")).append(button));
        sp.playSound(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 0.6f, 1.2f);
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !(event.getLevel() instanceof ServerLevel level)) return;
        // Denied placements end here, so a vault placed in a denied chunk is never given an owner.
        if (denyLockedPlacement(event, sp, level)) return;
        if (event.getPlacedBlock().getBlock() != ModRegistries.COIN_VAULT.get()) return;
        // immutable() keeps the map key fixed even if the event's position object is a mutable
        // one.
        BlockPos pos = event.getPos().immutable();
        // BlockEntity 已就绪则直接写 owner，否则先记下待写入
        net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CoinVaultBlockEntity vault) {
            vault.setOwner(sp.getUUID());
        } else {
            // Stores the owner under the vault's position until its block entity exists to receive
            // it.
            PENDING_VAULT_OWNERS.put(pos, sp.getUUID());
        }
    }

    // ===== 存货卡配方清理：存货卡只能从出货箱里来 =====
    @SubscribeEvent
    public static void onServerStarted(net.neoforged.neoforge.event.server.ServerStartedEvent event) {
        // Loads the admin config before the first recipe pass.
        AdminConfig.load();
        stripStorageCardRecipes(event.getServer());
    }

    /**
     * Runs the strip again after a resync, because a datapack reload rebuilds the recipe set.
     */
    @SubscribeEvent
    public static void onDatapackSync(net.neoforged.neoforge.event.OnDatapackSyncEvent event) {
        // 数据包重新同步后再清理一次。
        stripStorageCardRecipes(event.getPlayerList().getServer());
    }

    /**
     * Rebuilds the recipe list without any recipe whose result is a storage card. replaceRecipes
     * is called only when at least one recipe was removed, so an unchanged set is left as it is.
     */
    private static void stripStorageCardRecipes(MinecraftServer server) {
        if (server == null) return;
        try {
            net.minecraft.world.item.crafting.RecipeManager manager = server.getRecipeManager();
            java.util.List<net.minecraft.world.item.crafting.RecipeHolder<?>> kept = new java.util.ArrayList<>(manager.getRecipes().size());
            int removed = 0;
            for (net.minecraft.world.item.crafting.RecipeHolder<?> holder : manager.getRecipes()) {
                boolean isStorageCard;
                try {
                    // Resolves the result against the server's registries; a recipe that throws
                    // here is counted as not a storage card and is kept.
                    ItemStack result = ((net.minecraft.world.item.crafting.Recipe<?>) holder.value()).getResultItem(server.registryAccess());
                    isStorageCard = !result.isEmpty() && result.is(ModRegistries.STORAGE_CARD.get());
                } catch (Exception e) {
                    isStorageCard = false;  // 出错时保留该配方
                }
                if (isStorageCard) removed++; else kept.add(holder);
            }
            if (removed > 0) {
                manager.replaceRecipes(kept);
                LOGGER.info("已清掉 {} 条会产出存货卡的配方：存货卡只能从出货箱里来", removed);
            }
        } catch (Exception e) {
            // Logs only e.toString() and returns, leaving the manager as it was if the failure
            // came before replaceRecipes.
            LOGGER.warn("清理存货卡配方时出错（不影响其它配方）：{}", e.toString());
        }
    }

    // ===== 会话 =====
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = sp.level().getServer();
        // Runs wallet login handling first, then the one-time item grants, then pushes the unlock
        // table and admin config to the client, and finally checks achievements against the
        // player's unlocked chunk count.
        CoinWallet.handleLogin(server, sp);
        // 发放一次性物品：领地引导与转盘。
        cn.ixvemex.generated.unlockchunk.LandGuideItem.giveOnce(sp);
        cn.ixvemex.generated.unlockchunk.FortuneWheelItem.giveOnce(sp);
        UnlocksSync.send(server, sp);
        // 同步管理端配置
        AdminSyncPayload.send(sp);
        // 按已解锁区块数检查成就
        cn.ixvemex.generated.unlockchunk.ChunkAchievements.check(
                sp, ChunkRegistry.Store.get(server).unlockedCount(sp.getUUID()));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // 退出时退回调价草稿。
        cn.ixvemex.generated.unlockchunk.PriceTunerMenu
                .returnDraftOnLogout(event.getEntity());
        // 结算该玩家所有未完成的转盘。
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Only ServerPlayer instances have wheel spins resolved; the draft return above
            // receives every logged-out entity.
            WheelSpinner.resolveAll(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp instanceof FakePlayer) return;
        // Runs on every tick before any throttling, so wheel spins advance between samples and
        // outside the overworld.
        WheelSpinner.tick(sp);  // 每 tick 推进转盘，不受下方节流影响
        // Samples the chunk on every 10th value of the player's tickCount, which is half a second
        // at 20 ticks per second.
        if (sp.tickCount % 10 != 0) return; // 每 10 tick 采样一次
        if (!overworld(sp.level())) return;
        long chunk = sp.chunkPosition().toLong();
        Long last = LAST_CHUNK.get(sp.getUUID());
        // Does nothing if the chunk matches the last sample. The map is updated before the access
        // check, so a player standing in a denied chunk is prompted once on entry, not on every
        // sample.
        if (last != null && last == chunk) return;
        LAST_CHUNK.put(sp.getUUID(), chunk);
        MinecraftServer server = sp.level().getServer();
        ChunkPos chunkPos = new ChunkPos(chunk);
        // Gives denied chunks only the prompt; special-chunk detection below runs for accessible
        // chunks only.
        if (!ChunkRegistry.isAccessible(server, sp.getUUID(), chunkPos)) {
            promptLocked(server, sp, chunkPos);
            return;
        }
        // 在已解锁区块检测到新的特殊区块 → 同步解锁表，3 秒节流。
        if (sp.level() instanceof ServerLevel level
                && ChunkSpecials.detectIfUnknown(level, sp.getUUID(), chunkPos)) {
            long now = System.currentTimeMillis();
            Long lastSync = BONUS_SYNC_COOLDOWN.get(sp.getUUID());
            // Resends the unlock table at most once per 3 seconds per player when detectIfUnknown
            // reports a newly found special chunk; detections inside that window trigger no sync.
            if (lastSync == null || now - lastSync > 3_000) {
                BONUS_SYNC_COOLDOWN.put(sp.getUUID(), now);
                UnlocksSync.send(server, sp);
            }
        }
    }

    /**
     * Holds the millisecond time of each player's last special-chunk sync from onPlayerTick.
     */
    private static final java.util.Map<UUID, Long> BONUS_SYNC_COOLDOWN = new java.util.HashMap<>();

    // ===== 禁行提示：操作栏反馈，附价格 =====
    private static void promptLocked(MinecraftServer server, ServerPlayer sp, ChunkPos chunk) {
        // Shared by break, left-click, placement and chunk-entry denials, so one 2.5 second
        // cooldown covers them all: denials at t=0 ms and t=2000 ms produce a single notice.
        long now = System.currentTimeMillis();
        Long last = PROMPT_COOLDOWN.get(sp.getUUID());
        if (last != null && now - last < 2_500) return;
        PROMPT_COOLDOWN.put(sp.getUUID(), now);
        int price = ChunkRegistry.priceFor(server, sp.getUUID(), chunk);
        // Passing true shows the message on the action bar rather than in chat.
        sp.displayClientMessage(Component.translatable("msg.unlockchunk.locked_chunk", price)
                .withStyle(ChatFormatting.GOLD), true);
    }
}
