// Stand-in for Minecraft's AbstractCauldronBlock: a cauldron; using it with an item runs that
// item's interaction in the cauldron's map (PASS when it has none).
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * This class is concrete here, while Minecraft's is abstract and has each cauldron kind say
 * whether it is full.
 */
public class AbstractCauldronBlock extends Block {
    protected final Map<Item, CauldronInteraction> interactions;

    public AbstractCauldronBlock(Properties properties, Map<Item, CauldronInteraction> interactions) {
        super(properties);
        this.interactions = interactions;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        CauldronInteraction interaction = interactions.get(stack.getItem());
        return interaction == null ? InteractionResult.PASS : interaction.interact(state, level, pos, player, hand, stack);
    }
}
