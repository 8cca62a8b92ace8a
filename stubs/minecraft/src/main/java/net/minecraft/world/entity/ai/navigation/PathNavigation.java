// Stand-in for Minecraft's PathNavigation: where a mob was sent (no path finding; it counts as done when stopped).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private boolean moving;
    protected net.minecraft.world.entity.Mob mob;
    protected net.minecraft.world.level.Level level;
    /** How the mob's paths read the blocks; a navigation makes it with its path finder. */
    protected net.minecraft.world.level.pathfinder.NodeEvaluator nodeEvaluator;
    private float maxVisitedNodesMultiplier = 1.0F;
    private final net.minecraft.world.level.pathfinder.PathFinder pathFinder;

    public PathNavigation() {
        this.pathFinder = null;
    }

    /** The mob's navigation in its level; its path finder is made here, as vanilla does. */
    public PathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(16);
    }

    /** The path finder over this navigation's node evaluator (path finding itself is the engine's). */
    protected net.minecraft.world.level.pathfinder.PathFinder createPathFinder(int maxVisitedNodes) {
        nodeEvaluator = new net.minecraft.world.level.pathfinder.WalkNodeEvaluator();
        return new net.minecraft.world.level.pathfinder.PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    public void setMaxVisitedNodesMultiplier(float multiplier) {
        // Stored only; no path finding reads it here.
        this.maxVisitedNodesMultiplier = multiplier;
    }

    public void resetMaxVisitedNodesMultiplier() {
        this.maxVisitedNodesMultiplier = 1.0F;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        // Always true here; Minecraft's gives false when no path is found.
        moving = true;
        target = new net.minecraft.world.phys.Vec3(x, y, z);
        targetSpeed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    /** Where the last moveTo sends the mob, and at what share of its speed (a ground navigation walks there). */
    protected net.minecraft.world.phys.Vec3 target;
    protected double targetSpeed;

    /** Each AI step (Mob.serverAiStep): following the path is the engine's; a ground navigation walks straight. */
    public void tick() {
    }

    public void stop() {
        moving = false;
    }

    public boolean isDone() {
        return !moving;
    }

    /** A path to within that distance of the block: path finding is the engine's, so none is found here. */
    public net.minecraft.world.level.pathfinder.Path createPath(net.minecraft.core.BlockPos target, int accuracy) {
        return null;
    }

    /** A path to within that distance of the spot: none is found here, as above. */
    public net.minecraft.world.level.pathfinder.Path createPath(double x, double y, double z, int accuracy) {
        return createPath(net.minecraft.core.BlockPos.containing(x, y, z), accuracy);
    }

    /** Follows the path toward its end at the speed; false for no path. */
    public boolean moveTo(net.minecraft.world.level.pathfinder.Path path, double speed) {
        if (path == null || path.getNodeCount() == 0) {
            return false;
        }
        net.minecraft.world.level.pathfinder.Node end = path.getEndNode();
        return moveTo(end.x + 0.5D, end.y, end.z + 0.5D, speed);
    }
    // part 090 (nether army)
    private net.minecraft.world.level.pathfinder.Path path090;
    private double speedModifier090 = 1.0;

    /** The path it follows (none while the stand-in walks straight). */
    public net.minecraft.world.level.pathfinder.Path getPath() {
        return path090;
    }

    public boolean isInProgress() {
        return !isDone();
    }

    /**
     * Does nothing here, as no path exists.
     */
    public void recomputePath() {
    }

    public void setSpeedModifier(double speedModifier) {
        // Stored only; the walk's targetSpeed stays as it was, unlike Minecraft.
        this.speedModifier090 = speedModifier;
    }
    public net.minecraft.world.level.pathfinder.NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }
    /** A path to the entity: none is found here, as createPath(BlockPos) says. */
    public net.minecraft.world.level.pathfinder.Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

}
