package cn.ixvemex.generated.minecraft262fabr2618;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Auto tool: starting to break a block selects the hotbar slot that breaks it fastest; with
 * {@code autoToolRestoreSlot}, letting go of the attack key selects the slot from before again.
 */
public final class AutoTool {

    /** The slot selected before the switch; -1 while nothing is switched. */
    private static int previousSlot = -1;

    private AutoTool() {}

    /** Fabric's attack-block callback; never cancels the attack. */
    public static InteractionResult onAttackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction direction) {
        // PASS in every case, so the attack always goes on as normal.
        if (!HelperConfig.INSTANCE.autoToolEnabled || player.isSpectator()) return InteractionResult.PASS;
        Inventory inv = player.getInventory();
        BlockState state = level.getBlockState(pos);
        int best = inv.getSelectedSlot();
        // Hotbar slots 0..8 only. The strict > keeps the selected slot on a tie, and otherwise the
        // lowest of equal slots.
        for (int i = 0; i < 9; i++) {
            if (inv.getItem(i).getDestroySpeed(state) > inv.getItem(best).getDestroySpeed(state)) best = i;
        }
        if (best != inv.getSelectedSlot()) {
            // Only the first switch records the slot. A further switch while attacking still
            // restores the slot from before the first.
            if (previousSlot < 0) previousSlot = inv.getSelectedSlot();
            inv.setSelectedSlot(best);
        }
        return InteractionResult.PASS;
    }

    /** Once per client tick: once attack is let go, the slot from before comes back (if so set). */
    public static void tick(Minecraft mc) {
        // Nothing happens while attack is held.
        if (previousSlot < 0 || mc.player == null || mc.options.keyAttack.isDown()) return;
        if (HelperConfig.INSTANCE.autoToolRestoreSlot) mc.player.getInventory().setSelectedSlot(previousSlot);
        // Cleared even when restoring is off, so the next switch records the slot current at that
        // time.
        previousSlot = -1;
    }
}
