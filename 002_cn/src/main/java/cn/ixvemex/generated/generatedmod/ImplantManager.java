/*
 * Runs the server side of a player's summoned implant. Key presses go through handleModeSelection,
 * which checks the spine slot and power, then summons, recalls or cycles the ImplantEntity and
 * tells clients through broadcastVisual. The block and entity event hooks read the implant's
 * current mode to break a 3×3×3 cube (mode 2), fell a connected tree (mode 4), or grab and drop a
 * mob (mode 3). No implant reference is kept; each hook finds it again with findImplant by owner
 * UUID. Two static maps keyed by player UUID hold game-tick timestamps that throttle denial
 * messages and repeated entity interactions.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 植入体生命周期与自动能力：生成、模式、控制、挖掘和砍树在服务端完成。
 */
public final class ImplantManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("generated_mod.implant.server");
    /**
     * Half-width of the mining cube; 1 gives a 3×3×3 area around the clicked block.
     */
    private static final int MINE_HALF = 1;
    private static final int CONTROL_RANGE = 7;
    /**
     * Upper bound on the blocks one tree cut may destroy; the search stops once this many are
     * removed.
     */
    private static final int TREE_LIMIT = 512;
    /**
     * Game tick of the last denial message per player. The missing-spine and unpowered messages
     * share it, so either one holds back both for the same 40 ticks.
     */
    private static final Map<UUID, Long> LAST_DENIAL_NOTICE = new HashMap<>();
    /**
     * Game tick of the last main-hand entity interaction per player, used to ignore a second
     * interaction in the same tick; cleared on logout.
     */
    private static final Map<UUID, Long> LAST_CONTROL_INTERACTION = new HashMap<>();

    private ImplantManager() {
    }

    /**
     * Scans entities within 128 blocks of the owner's bounding box for a live ImplantEntity whose
     * owner UUID matches. It returns whichever one the level lists first, or null when there is
     * none or the owner or its level is null.
     */
    public static ImplantEntity findImplant(Entity owner) {
        if (owner == null || owner.level() == null) {
            return null;
        }
        UUID ownerId = owner.getUUID();
        return owner.level().getEntitiesOfClass(ImplantEntity.class,
                        owner.getBoundingBox().inflate(128.0),
                        implant -> implant.isAlive() && ownerId.equals(implant.getOwnerUuid()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Passing -1 makes handleModeSelection step to the next mode instead of jumping to a chosen
     * one.
     */
    public static void handleToggle(ServerPlayer player) {
        handleModeSelection(player, -1);
    }

    /**
     * requestedMode 0–4 picks a mode for an existing implant; any other value cycles. Sneaking
     * recalls an existing implant instead.
     */
    public static void handleModeSelection(ServerPlayer player, int requestedMode) {
        boolean installed = ImplantData.hasImplant(player, ImplantSlotType.SPINE, GeneratedMod.MULTIFUNCTIONAL_SPINE.get());
        LOGGER.info("服务器收到 implant_toggle：player={} id={} installed={} sneaking={}",
                player.getGameProfile().getName(), player.getId(), installed, player.isShiftKeyDown());
        if (!installed) {
            showMissingImplantMessage(player);
            LOGGER.info("拒绝召唤植入体：脊柱插槽未安装 multifunctional_spine");
            return;
        }
        // Checked after the slot test, so a player without the spine sees the missing-implant
        // message rather than the power one.
        if (!ImplantData.canUseImplants(player)) {
            showPowerFailureMessage(player);
            return;
        }
        ImplantEntity implant = findImplant(player);
        if (implant == null) {
            // Sneaking without an implant does nothing; recall only applies when one exists,
            // below.
            if (player.isShiftKeyDown()) {
                return;
            }
            // Only 1–4 are taken as a starting mode; 0, -1 and out-of-range values all start in
            // mode 0. For example, 3 gives 3 and 5 gives 0.
            int initialMode = requestedMode >= 0 && requestedMode != 0 && requestedMode < 5 ? requestedMode : 0;
            ImplantEntity spawned = ImplantEntity.create(player.serverLevel(), player, initialMode);
            if (spawned != null) {
                player.displayClientMessage(Component.translatable("message.generated_mod.implant_summoned"), true);
                LOGGER.info("植入体实体已创建：entityId={} ownerId={} mode={}", spawned.getId(), player.getId(), initialMode);
                playModeSound(player, initialMode, true);
                broadcastVisual(player, true, initialMode);
            } else {
                LOGGER.error("植入体实体创建失败：EntityType#create 返回 null");
            }
            return;
        }
        if (player.isShiftKeyDown()) {
            // The grabbed id is reset to -1 before the entity is discarded, and clients are then
            // told the implant is inactive with mode 0.
            implant.setGrabbedId(-1);
            implant.discard();
            player.displayClientMessage(Component.translatable("message.generated_mod.implant_released"), true);
            LOGGER.info("植入体已收回：ownerId={}", player.getId());
            broadcastVisual(player, false, 0);
            return;
        }
        // An explicit mode 0–4 is used as is; otherwise modes step round modulo 5, so from 4 the
        // next is (4 + 1) % 5 = 0.
        int nextMode = requestedMode >= 0 && requestedMode < 5 ? requestedMode : (implant.getMode() + 1) % 5;
        implant.setMode(nextMode);
        // Only the control mode (3) may keep a grabbed entity, so switching to any other mode
        // releases the grab.
        if (nextMode != 3) {
            implant.setGrabbedId(-1);
        }
        player.displayClientMessage(Component.translatable("message.generated_mod.implant_mode", modeName(nextMode)), true);
        LOGGER.info("植入体切换模式：entityId={} ownerId={} mode={}", implant.getId(), player.getId(), nextMode);
        playModeSound(player, nextMode, false);
        broadcastVisual(player, true, nextMode);
    }

    /**
     * On summon, the appear sound plays at volume 1.0 and pitch 0.92 whatever the mode. On a
     * switch, each mode has its own sound at volume 0.78, and mode 1 or any unlisted value uses
     * the attack sound.
     */
    private static void playModeSound(ServerPlayer player, int mode, boolean summoned) {
        SoundEvent sound = summoned ? GeneratedMod.IMPLANT_APPEAR_SOUND.get()
                : switch (mode) {
                    case 0 -> GeneratedMod.IMPLANT_APPEAR_SOUND.get();
                    case 2 -> GeneratedMod.IMPLANT_MINE_SOUND.get();
                    case 3 -> GeneratedMod.IMPLANT_CONTROL_SOUND.get();
                    case 4 -> GeneratedMod.IMPLANT_CUT_SOUND.get();
                    default -> GeneratedMod.IMPLANT_ATTACK_SOUND.get();
                };
        player.serverLevel().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS,
                summoned ? 1.0F : 0.78F, summoned ? 0.92F : 1.0F);
    }

    /**
     * Sends the owner's entity id, active flag and mode to the owner and to every player tracking
     * them.
     */
    static void broadcastVisual(ServerPlayer player, boolean active, int mode) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ModNetworking.ImplantStatePayload(player.getId(), active, mode));
        LOGGER.info("广播植入体视觉状态：playerId={} active={} mode={}", player.getId(), active, mode);
    }

    private static void showMissingImplantMessage(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        // The default of Long.MIN_VALUE / 2 keeps now - previous from overflowing and far above
        // 40, so the first message always shows. After one at tick 100, ticks 100–139 stay silent
        // and tick 140 shows again.
        long previous = LAST_DENIAL_NOTICE.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        if (now - previous < 40) {
            return;
        }
        player.displayClientMessage(Component.translatable("message.generated_mod.no_multifunctional_spine"), true);
        LAST_DENIAL_NOTICE.put(player.getUUID(), now);
    }

    private static void showPowerFailureMessage(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        // Uses the same 40-tick throttle and the same map as the missing-spine message.
        long previous = LAST_DENIAL_NOTICE.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        if (now - previous < 40) {
            return;
        }
        player.displayClientMessage(Component.translatable("message.generated_mod.implants_unpowered"), true);
        LAST_DENIAL_NOTICE.put(player.getUUID(), now);
    }

    /**
     * On the server, mode 2 replaces the normal block break with a cube break. Mode 4 replaces it
     * with a tree cut, but only when the clicked block is a log; other modes leave the event
     * alone.
     */
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().level().isClientSide || !(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();
        ImplantEntity implant = findImplant(player);
        if (implant == null || !ImplantData.canUseImplants(player)) {
            return;
        }
        int mode = implant.getMode();
        if (mode == 2) {
            // Cancelling stops the normal single-block break, so the cube break is the only
            // result.
            event.setCanceled(true);
            breakCube3x3(level, event.getPos(), player);
            return;
        }
        if (mode == 4 && level.getBlockState(event.getPos()).is(BlockTags.LOGS)) {
            event.setCanceled(true);
            cutTree(level, event.getPos(), player);
        }
    }

    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.level().isClientSide || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        long gameTime = player.level().getGameTime();
        // The tick is recorded before any other check, so every main-hand entity interaction
        // counts. A second one by the same player in that same tick returns here with no effect.
        Long previousGameTime = LAST_CONTROL_INTERACTION.put(player.getUUID(), gameTime);
        if (previousGameTime != null && previousGameTime == gameTime) {
            return;
        }
        ImplantEntity implant = findImplant(player);
        if (implant == null || !ImplantData.canUseImplants(player) || implant.getMode() != 3) {
            return;
        }
        Entity target = event.getTarget();
        // Players, implants and the owner cannot be grabbed.
        if (target == null || target == player || target instanceof ImplantEntity || target instanceof Player) {
            return;
        }
        // 49.0 is 7 squared, so the target must be within 7 blocks.
        if (player.distanceToSqr(target) > 49.0) {
            return;
        }
        event.setCanceled(true);
        // Interacting with the entity already held drops it; any other entity replaces the current
        // grab.
        if (implant.getGrabbedId() == target.getId()) {
            implant.setGrabbedId(-1);
            player.displayClientMessage(Component.translatable("message.generated_mod.implant_drop"), true);
        } else {
            implant.setGrabbedId(target.getId());
            player.displayClientMessage(Component.translatable("message.generated_mod.implant_caught"), true);
        }
    }

    /**
     * Clears the grab of the implant owned by the given entity, if that implant exists and holds
     * something.
     */
    public static void releaseGrabbed(Entity entity) {
        ImplantEntity implant = findImplant(entity);
        if (implant != null && implant.getGrabbedId() >= 0) {
            implant.setGrabbedId(-1);
        }
    }

    /**
     * Drops the player's interaction timestamp and removes their implant, releasing any grab
     * first.
     */
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_CONTROL_INTERACTION.remove(event.getEntity().getUUID());
        ImplantEntity implant = findImplant(event.getEntity());
        if (implant != null) {
            implant.setGrabbedId(-1);
            implant.discard();
        }
    }

    /**
     * MINE_HALF = 1 gives offsets -1..1 on each axis, 27 blocks in all including the centre. Air,
     * bedrock and other unbreakable blocks are skipped, and drops are spawned with the player as
     * breaker.
     */
    private static void breakCube3x3(ServerLevel level, BlockPos center, Player player) {
        for (int dx = -MINE_HALF; dx <= MINE_HALF; dx++) {
            for (int dy = -MINE_HALF; dy <= MINE_HALF; dy++) {
                for (int dz = -MINE_HALF; dz <= MINE_HALF; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !state.is(Blocks.BEDROCK) && state.getDestroySpeed(level, pos) >= 0.0F) {
                        level.destroyBlock(pos, true, player);
                    }
                }
            }
        }
    }

    /**
     * Breadth-first flood from the clicked log through the six face neighbours, destroying blocks
     * with drops credited to the player.
     */
    private static void cutTree(ServerLevel level, BlockPos start, Player player) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(start);
        int removed = 0;
        while (!queue.isEmpty() && removed < TREE_LIMIT) {
            BlockPos pos = queue.poll();
            // The queue can hold one position several times; the visited set turns every pop after
            // the first into a no-op.
            if (!visited.add(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // 原木和树叶的连通方块一起作为整棵树处理。
            boolean treePart = state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES);
            // Non-tree blocks and anything more than 9 blocks away on X or Z, or 20 on Y, from the
            // start stop the spread here, since their neighbours are never queued. From a start at
            // y 64, the cut covers y 44 to 84.
            if (!treePart || Math.abs(pos.getX() - start.getX()) > 9
                    || Math.abs(pos.getZ() - start.getZ()) > 9
                    || Math.abs(pos.getY() - start.getY()) > 20) {
                continue;
            }
            level.destroyBlock(pos, true, player);
            removed++;
            // Neighbours are queued only from blocks actually destroyed, so the flood follows
            // connected logs and leaves.
            for (Direction direction : Direction.values()) {
                queue.add(pos.relative(direction));
            }
        }
    }

    /**
     * Maps mode numbers to translation keys: 1 attack, 2 mine, 3 control, 4 cut. 0 and any other
     * value get the default name.
     */
    private static Component modeName(int mode) {
        return switch (mode) {
            case 1 -> Component.translatable("implant_mode.generated_mod.attack");
            case 2 -> Component.translatable("implant_mode.generated_mod.mine");
            case 3 -> Component.translatable("implant_mode.generated_mod.control");
            case 4 -> Component.translatable("implant_mode.generated_mod.cut");
            default -> Component.translatable("implant_mode.generated_mod.default");
        };
    }
}
