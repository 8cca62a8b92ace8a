/*
 * Places the display through BlockItem.place, then records the placing player's UUID on the new
 * DisplayBlockEntity.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** Places the web display; the player who places it becomes its owner. */
public class DisplayItem extends BlockItem {
    public DisplayItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // An owner is set only after a placement that consumed the action, by a player, at a
        // position now holding a DisplayBlockEntity; otherwise the result passes back with no
        // owner recorded.
        if (result.consumesAction() && context.getPlayer() != null
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof DisplayBlockEntity display) {
            display.setOwner(context.getPlayer().getUUID());
        }
        return result;
    }
}
