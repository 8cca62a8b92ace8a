// Stand-in for Minecraft's PathFinder: finds paths over a node evaluator within a node budget (the search is the engine's).
package net.minecraft.world.level.pathfinder;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /** A path within the region to one of the targets: path finding is the engine's, so none is found here. */
    public Path findPath(net.minecraft.world.level.PathNavigationRegion region, net.minecraft.world.entity.Mob mob,
            java.util.Set<net.minecraft.core.BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        return null;
    }
}
