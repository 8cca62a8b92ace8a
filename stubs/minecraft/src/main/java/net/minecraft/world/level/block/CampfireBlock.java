// Stand-in for Minecraft's CampfireBlock: a campfire, lit as placed (its cooking and smoke are not here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private final int fireDamage;

    public CampfireBlock(Properties properties) {
        this(properties, 1);
    }

    /** With the damage it does to living things standing in it while lit (the soul campfire's 2). */
    public CampfireBlock(Properties properties, int fireDamage) {
        super(properties);
        this.fireDamage = fireDamage;
        registerDefaultState(stateDefinition.any().setValue(LIT, true));
    }

    /** A lit campfire hurts living things standing in it. */
    @Override
    protected void entityInside(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.Entity entity) {
        if (state.getValue(LIT) && entity instanceof net.minecraft.world.entity.LivingEntity) {
            entity.hurt(level.damageSources().campfire(), fireDamage);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only LIT here; the game's campfire also keeps signal fire, waterlogged and facing.
        builder.add(LIT);
    }

    /** A campfire that burns (part 059). */
    public static boolean isLitCampfire(BlockState state) {
        return state.getBlock() instanceof CampfireBlock && state.getValue(LIT);
    }
}
