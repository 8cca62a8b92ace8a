/*
 * Gives a mob ground navigation whose path finder treats beds as walls. m_5532_ installs a
 * BedAvoidingEvaluator as the navigation's evaluator and builds the PathFinder on it. The
 * evaluator first takes the walking evaluator's verdict for a cell. It then marks as BLOCKED any
 * cell that holds a bed or sits directly on top of one.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Ground pathfinding that never routes a mob through or over a bed: a cell
 * holding a bed, and the cell directly above one, are treated as blocked.
 */
public class BedAvoidingNavigation extends GroundPathNavigation {

    public BedAvoidingNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        // The navigation and the PathFinder share this one evaluator instance.
        this.f_26508_ = new BedAvoidingEvaluator();
        this.f_26508_.m_77351_(true);
        return new PathFinder(this.f_26508_, maxVisitedNodes);
    }

    private static final class BedAvoidingEvaluator extends WalkNodeEvaluator {

        @Override
        public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob) {
            BlockPathTypes type = super.m_7209_(level, x, y, z, mob);
            // A cell that is already blocked skips both bed lookups.
            if (type == BlockPathTypes.BLOCKED) {
                return type;
            }
            // The y - 1 check blocks standing on a bed; for example, a bed at y=64 blocks both
            // cell 64 and cell 65.
            if (isBed(level, x, y, z) || isBed(level, x, y - 1, z)) {
                return BlockPathTypes.BLOCKED;
            }
            return type;
        }

        private static boolean isBed(BlockGetter level, int x, int y, int z) {
            BlockState state = level.m_8055_(new BlockPos(x, y, z));
            return state.m_60734_() instanceof BedBlock;
        }
    }
}
