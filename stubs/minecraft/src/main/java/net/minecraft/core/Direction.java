// Stand-in for Minecraft's Direction: the six faces of a block, each with its unit step.
package net.minecraft.core;

/**
 * toString() gives the upper-case constant name here; vanilla's gives the lower-case name (north).
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        normal = new Vec3i(x, y, z);
    }

    public Vec3i getNormal() {
        return normal;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** The axis the direction runs along (part 081). */
    public Axis getAxis() {
        return getStepX() != 0 ? Axis.X : getStepY() != 0 ? Axis.Y : Axis.Z;
    }

    /** The horizontal directions' index in vanilla's order: south 0, west 1, north 2, east 3 (-1 for up and down). */
    public int get2DDataValue() {
        return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; };
    }

    public static Direction from2DDataValue(int value) {
        // A negative value wraps forward here (-1 gives EAST); vanilla takes the absolute
        // remainder (-1 gives WEST).
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.floorMod(value, 4)];
    }

    /** The horizontal direction a quarter turn clockwise seen from above (north to east). */
    /** The horizontal direction a quarter turn the other way (around the vertical axis). */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case SOUTH -> EAST;
            case WEST -> SOUTH;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }

    /** The direction of that lower-case name (north), or null. */
    public static Direction byName(String name) {
        for (Direction direction : values()) if (direction.name().toLowerCase(java.util.Locale.ROOT).equals(name)) return direction;
        return null;
    }

    /** The index in vanilla's order: down 0, up 1, north 2, south 3, west 4, east 5. */
    public int get3DDataValue() {
        return ordinal();
    }

    public static Direction from3DDataValue(int value) {
        // -1 gives EAST here; vanilla's absolute remainder gives UP.
        return values()[Math.floorMod(value, 6)];
    }

    /** The three axes. */
    public enum Axis {
        X, Y, Z;

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** The directions in a plane: HORIZONTAL, the four sides (in vanilla's order, north first). */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final java.util.List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = java.util.List.of(faces);
        }

        public Direction getRandomDirection(net.minecraft.util.RandomSource random) {
            return faces.get(random.nextInt(faces.size()));
        }

        @Override
        public java.util.Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }

    /** The horizontal direction of a rotation about the vertical axis (0 looks south, 90 west). */
    public static Direction fromYRot(double yRot) {
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    /** The rotation that looks this way (horizontal directions). */
    public float toYRot() {
        return switch (this) {
            case WEST -> 90;
            case NORTH -> 180;
            case EAST -> 270;
            default -> 0;
        };
    }

    /** The direction of a unit step on one axis; null for any other step. */
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction direction : values()) {
            if (direction.getStepX() == dx && direction.getStepY() == dy && direction.getStepZ() == dz) return direction;
        }
        return null;
    }

    /** One of the six directions, at random (part 059). */
    public static Direction getRandom(net.minecraft.util.RandomSource random) {
        return values()[random.nextInt(values().length)];
    }
}
