// Stand-in for Minecraft's BlockPattern: a 3D pattern of block rules, found upright in any of the four
// horizontal facings; a match names its blocks by (palm, thumb, finger): across, down from the top, deep.
package net.minecraft.world.level.block.state.pattern;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;

public class BlockPattern {
    private final Predicate<BlockInWorld>[][][] pattern;
    private final int depth;
    private final int height;
    private final int width;

    public BlockPattern(Predicate<BlockInWorld>[][][] pattern) {
        this.pattern = pattern;
        this.depth = pattern.length;
        this.height = pattern[0].length;
        this.width = pattern[0][0].length;
    }

    public int getDepth() {
        return depth;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /** The match that has the given position as one of its blocks, or null. */
    public BlockPatternMatch find(LevelReader level, BlockPos pos) {
        for (Direction forwards : Direction.Plane.HORIZONTAL) {
            for (int palm = 0; palm < width; palm++) {
                for (int thumb = 0; thumb < height; thumb++) {
                    for (int finger = 0; finger < depth; finger++) {
                        BlockPos frontTopLeft = offset(pos, forwards, -palm, -thumb, -finger);
                        BlockPatternMatch match = matches(level, frontTopLeft, forwards);
                        if (match != null) {
                            return match;
                        }
                    }
                }
            }
        }
        return null;
    }

    private BlockPatternMatch matches(LevelReader level, BlockPos frontTopLeft, Direction forwards) {
        for (int finger = 0; finger < depth; finger++) {
            for (int thumb = 0; thumb < height; thumb++) {
                for (int palm = 0; palm < width; palm++) {
                    BlockInWorld block = new BlockInWorld(level, offset(frontTopLeft, forwards, palm, thumb, finger), false);
                    if (!pattern[finger][thumb][palm].test(block)) {
                        return null;
                    }
                }
            }
        }
        return new BlockPatternMatch(level, frontTopLeft, forwards, width, height, depth);
    }

    static BlockPos offset(BlockPos origin, Direction forwards, int palm, int thumb, int finger) {
        Direction right = forwards.getClockWise();
        return origin.relative(right, palm).relative(Direction.DOWN, thumb).relative(forwards, finger);
    }

    public static class BlockPatternMatch {
        private final LevelReader level;
        private final BlockPos frontTopLeft;
        private final Direction forwards;
        private final int width;
        private final int height;
        private final int depth;

        public BlockPatternMatch(LevelReader level, BlockPos frontTopLeft, Direction forwards, int width, int height, int depth) {
            this.level = level;
            this.frontTopLeft = frontTopLeft;
            this.forwards = forwards;
            this.width = width;
            this.height = height;
            this.depth = depth;
        }

        public BlockPos getFrontTopLeft() {
            return frontTopLeft;
        }

        public Direction getForwards() {
            return forwards;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getDepth() {
            return depth;
        }

        public BlockInWorld getBlock(int palm, int thumb, int finger) {
            return new BlockInWorld(level, offset(frontTopLeft, forwards, palm, thumb, finger), false);
        }
    }
}
