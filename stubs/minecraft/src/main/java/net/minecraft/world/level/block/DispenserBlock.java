// Stand-in for Minecraft's DispenserBlock: the dispenser's block, triggered or not, with the items it shoots
// as projectiles (registered by the mods); its firing is the engine's.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class DispenserBlock extends Block {
    public static final BooleanProperty TRIGGERED = BlockStateProperties.TRIGGERED;
    /** The items a dispenser shoots as their projectile (ProjectileItem) rather than drops. */
    public static final Set<Item> PROJECTILE_ITEMS = new HashSet<>();
    /** What dispensers do with each item (items not here are dropped in front, the engine's). */
    public static final java.util.Map<net.minecraft.world.item.Item, net.minecraft.core.dispenser.DispenseItemBehavior> DISPENSER_REGISTRY = new java.util.HashMap<>();

    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TRIGGERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TRIGGERED);
    }

    /** 1.21: a dispenser shoots this item as the projectile its ProjectileItem makes. */
    public static void registerProjectileBehavior(ItemLike item) {
        // Recorded only in this set; the game puts a projectile behaviour into DISPENSER_REGISTRY
        // instead.
        PROJECTILE_ITEMS.add(item.asItem());
    }

    public static void registerBehavior(net.minecraft.world.level.ItemLike item, net.minecraft.core.dispenser.DispenseItemBehavior behavior) {
        DISPENSER_REGISTRY.put(item.asItem(), behavior);
    }
}
