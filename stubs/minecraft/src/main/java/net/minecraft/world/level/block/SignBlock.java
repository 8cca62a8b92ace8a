// Stand-in for Minecraft's SignBlock: the signs' block, and what using an item on a sign does. The stand-in keeps no
// blocks or block states, so the use is called with the sign's position and the side the player
// faces (vanilla works the side out from where the player stands).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SignApplicator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public abstract class SignBlock extends Block {
    protected SignBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** A held SignApplicator that can and does apply to that side of the sign is used up by one; true when it was. */
    public static boolean useItemOn(ItemStack stack, Level level, BlockPos pos, Player player, boolean front) {
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign) || !(stack.getItem() instanceof SignApplicator applicator)) {
            return false;
        }
        if (applicator.canApplyToSign(sign.getText(front), player) && applicator.tryApplyToSign(level, sign, front, player)) {
            // Used up even in creative mode here, unlike Minecraft, where creative players keep
            // it.
            stack.shrink(1);
            return true;
        }
        return false;
    }
}
