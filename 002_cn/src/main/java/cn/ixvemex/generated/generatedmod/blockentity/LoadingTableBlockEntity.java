/*
 * Block entity of the loading table: it holds at most one core stack and starts a device with it.
 * interact handles clicks: sneaking takes the core back, clicking a loaded table tries again, and
 * clicking an empty table with a core in the main hand loads one item and tries at once. activate
 * looks for an idle anchor device in range and passes it the core, which stays in the table until
 * the block's removal hook takes it. The core is saved to NBT; the pulse counter is not.
 */
package cn.ixvemex.generated.generatedmod.blockentity;

import cn.ixvemex.generated.generatedmod.OmegaModule;
import cn.ixvemex.generated.generatedmod.block.OmegaDeviceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class LoadingTableBlockEntity extends BlockEntity {
    /**
     * Half-width of the cube searched around the table; 16 gives 33 positions per axis.
     */
    private static final int DEVICE_SEARCH_RADIUS = 16;

    /**
     * A core loaded from a player's hand has a count of one; EMPTY means the table is unloaded.
     */
    private ItemStack core = ItemStack.EMPTY;
    /**
     * Ticks left after a successful start; it is set to 20 and counted down by tick.
     */
    private int pulse;

    public LoadingTableBlockEntity(BlockPos pos, BlockState state) {
        super(OmegaModule.LOADING_TABLE_BE.get(), pos, state);
    }

    public InteractionResult interact(Player player) {
        // On the client this returns SUCCESS so the hand swings; every decision below is made on
        // the server.
        if (level == null || level.isClientSide()) return InteractionResult.SUCCESS;
        if (player.isSecondaryUseActive() && !core.isEmpty()) {
            ItemStack removed = core.copy();
            core = ItemStack.EMPTY;
            // If the inventory has no room, the stack is dropped at the player.
            if (!player.addItem(removed)) player.drop(removed, false);
            setChanged();
            return InteractionResult.CONSUME;
        }
        // A loaded table retries activation with the core it already holds and uses up nothing
        // from the player.
        if (!core.isEmpty()) {
            activate(player);
            return InteractionResult.CONSUME;
        }
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Any other held item leaves the table untouched and returns PASS.
        if (!held.is(OmegaModule.OMEGA_CORE.get())) return InteractionResult.PASS;
        core = held.copyWithCount(1);
        // Creative-mode players keep their stack; other players lose one item.
        if (!player.getAbilities().instabuild) held.shrink(1);
        setChanged();
        player.displayClientMessage(Component.translatable("message.generated_mod.core_loaded"), true);
        activate(player);
        return InteractionResult.CONSUME;
    }

    private void activate(Player player) {
        // Nothing happens unless this is a server level with a core loaded.
        if (!(level instanceof ServerLevel server) || core.isEmpty()) return;
        for (int dx = -DEVICE_SEARCH_RADIUS; dx <= DEVICE_SEARCH_RADIUS; dx++) {
            for (int dy = -DEVICE_SEARCH_RADIUS; dy <= DEVICE_SEARCH_RADIUS; dy++) {
                for (int dz = -DEVICE_SEARCH_RADIUS; dz <= DEVICE_SEARCH_RADIUS; dz++) {
                    BlockPos pos = worldPosition.offset(dx, dy, dz);
                    if (server.getBlockState(pos).is(OmegaModule.OMEGA_DEVICE.get())
                            && server.getBlockState(pos).getValue(OmegaDeviceBlock.ANCHOR)
                            && server.getBlockEntity(pos) instanceof OmegaDeviceBlockEntity device
                            && device.startWithCore(core)) {
                        pulse = 20;
                        server.playSound(null, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 1.5f, 1f);
                        setChanged();
                        player.displayClientMessage(Component.translatable("message.generated_mod.omega_activated"), true);
                        return;
                    }
                }
            }
        }
        // Reached when no anchor in the cube accepted the core; the core stays loaded in the
        // table.
        player.displayClientMessage(Component.translatable("message.generated_mod.no_device"), true);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(blockEntity instanceof LoadingTableBlockEntity table) || level.isClientSide()) return;
        // Counts down by one each server tick until it reaches zero.
        if (table.pulse > 0) table.pulse--;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If the tag is missing, the current value is kept, which is EMPTY for a fresh block
        // entity.
        if (tag.contains("Core")) {
            core = ItemStack.parseOptional(registries, tag.getCompound("Core"));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty table writes no Core key, and loadAdditional then leaves the slot as it is.
        if (!core.isEmpty()) tag.put("Core", core.save(registries));
    }

    public ItemStack getCore() {
        return core;
    }

    public ItemStack takeCore() {
        // Hands back the stored stack itself, not a copy, and clears the slot; an empty table
        // returns EMPTY.
        ItemStack removed = core;
        core = ItemStack.EMPTY;
        setChanged();
        return removed;
    }
}
