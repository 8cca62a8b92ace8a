// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode, and the block and
// item actions the player takes, with the loaders' hooks where their patches are (the breaking
// progress, drops and the blocks' own use actions are the engine's and not here; an item's use is
// its own).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import standin.GameEvents;
import standin.GameListener;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameMode) {
            return false;
        }
        gameMode = type;
        player.getAbilities().instabuild = type == GameType.CREATIVE;
        player.getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        player.getAbilities().mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        player.getAbilities().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        player.getAbilities().flying = type == GameType.SPECTATOR || type == GameType.CREATIVE && player.getAbilities().flying;
        player.onUpdateAbilities();
        return true;
    }

    /** A block action from the player; starting to destroy a block is the attack the loaders hear of. */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            InteractionResult result = GameEvents.result(l -> l.attackBlock(player, player.level(), InteractionHand.MAIN_HAND, pos, face));
            if (result != InteractionResult.PASS) {
                return;
            }
            if (gameMode == GameType.CREATIVE) {
                destroyBlock(pos);
            }
        } else if (action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
            destroyBlock(pos);
        }
    }

    /**
     * The player breaks the block, unless a loader's listener cancels it: the block hears the player
     * is about to (playerWillDestroy), is removed, the loaders hear of the break, then the held tool
     * wears. True when broken.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Unlike Minecraft, nothing here stops an adventure or spectator player, or a held item
        // that may not break blocks, from breaking the block.
        if (GameEvents.any(l -> l.breakBlock(level, player, pos, state, blockEntity))) {
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        state.getBlock().playerWillDestroy$1_20(level, pos, state, player);
        level.removeBlock(pos, false);
        GameEvents.fire(l -> l.afterBreakBlock(level, player, pos, state, blockEntity));
        if (!player.hasInfiniteMaterials() && level instanceof ServerLevel serverLevel) {
            state.getBlock().spawnAfterBreak(state, serverLevel, pos, player.getMainHandItem(), true);
        }
        if (!player.hasInfiniteMaterials()) {
            // the item's mineBlock: a tool wears a point a block unless it says (a creative player's are spared)
            player.getMainHandItem().mineBlock(level, state, pos, player);
        }
        return true;
    }

    /** The player uses the held item in the air: Fabric's hook, then, unless the item is on cooldown, Forge's and NeoForge's hooks and the item's own use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult result = useItemHooks(player, level, hand, true);
        if (result != InteractionResult.PASS || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return result;
        }
        result = useItemHooks(player, level, hand, false);
        return result != InteractionResult.PASS ? result : stack.getItem().use(level, player, hand).getResult();
    }

    /** The first answer other than PASS of the loaders heard before the game's checks (first) or after them. */
    private InteractionResult useItemHooks(ServerPlayer player, Level level, InteractionHand hand, boolean first) {
        for (GameListener listener : GameEvents.LISTENERS) {
            InteractionResult result = listener.hearsUseItemFirst() == first ? listener.useItem(player, level, hand).getResult() : InteractionResult.PASS;
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** The player uses the held item on a block: the loaders' hooks, the block's own use, then the item's own action. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = GameEvents.result(l -> l.useBlock(player, level, hand, hitResult));
        if (result == InteractionResult.PASS && !stack.isEmpty()) {
            result = stack.getItem().onItemUseFirst(stack, new UseOnContext(player, hand, hitResult));
        }
        // then the block's own use, unless the player sneaks with something in hand; then the item's
        if (result == InteractionResult.PASS && !(player.isShiftKeyDown() && !player.getMainHandItem().isEmpty())) {
            BlockState state = level.getBlockState(hitResult.getBlockPos());
            result = state.getBlock().use(state, level, hitResult.getBlockPos(), player, hand, hitResult);
        }
        return result != InteractionResult.PASS || stack.isEmpty() ? result : stack.useOn(new UseOnContext(player, hand, hitResult));
    }
}
