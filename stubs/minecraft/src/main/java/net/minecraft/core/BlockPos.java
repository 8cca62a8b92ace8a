// Stand-in for Minecraft's BlockPos: the whole-number position of a block.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos implements Comparable<BlockPos> {
    /** A position on the wire, packed into one long. */
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, BlockPos> STREAM_CODEC = new net.minecraft.network.codec.StreamCodec<>() {
        @Override
        public BlockPos decode(io.netty.buffer.ByteBuf buffer) {
            return BlockPos.of(buffer.readLong());
        }

        @Override
        public void encode(io.netty.buffer.ByteBuf buffer, BlockPos value) {
            buffer.writeLong(value.asLong());
        }
    };

    /** A position saved as its three numbers [x, y, z]. */
    public static final com.mojang.serialization.Codec<BlockPos> CODEC = com.mojang.serialization.Codec.INT_STREAM.xmap(
        stream -> {
            // There is no length check: fewer than three numbers throw and extra ones are ignored;
            // vanilla returns an error result.
            int[] xyz = stream.toArray();
            return new BlockPos(xyz[0], xyz[1], xyz[2]);
        },
        pos -> java.util.stream.IntStream.of(pos.getX(), pos.getY(), pos.getZ()));

    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The position packed into a long as vanilla packs it: 26 bits x, 26 bits z, 12 bits y. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** Every position in the box between the two corners. */
    public static Iterable<BlockPos> betweenClosed(BlockPos from, BlockPos to) {
        // Each position is a new BlockPos in a list built up front; vanilla's yields one reused
        // MutableBlockPos.
        java.util.List<BlockPos> all = new java.util.ArrayList<>();
        for (int x = Math.min(from.x, to.x); x <= Math.max(from.x, to.x); x++) {
            for (int y = Math.min(from.y, to.y); y <= Math.max(from.y, to.y); y++) {
                for (int z = Math.min(from.z, to.z); z <= Math.max(from.z, to.z); z++) {
                    all.add(new BlockPos(x, y, z));
                }
            }
        }
        return all;
    }

    /** The same positions, as a stream. */
    public static java.util.stream.Stream<BlockPos> betweenClosedStream(BlockPos from, BlockPos to) {
        return java.util.stream.StreamSupport.stream(betweenClosed(from, to).spliterator(), false);
    }

    /** A movable copy of this position. */
    public MutableBlockPos mutable() {
        return new MutableBlockPos(x, y, z);
    }

    /** The stand-in's positions never change, so each is its own immutable copy. */
    public BlockPos immutable() {
        return this;
    }

    /** "x, y, z", as vanilla shows a position to players. */
    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    /** A position that a loop moves along; its immutable() is a plain copy. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos setX(int x) {
            return set(x, getY(), getZ());
        }

        public MutableBlockPos setZ(int z) {
            return set(getX(), getY(), z);
        }

        public MutableBlockPos setY(int y) {
            ((BlockPos) this).y = y;
            return this;
        }

        /** The block the point is in. */
        public MutableBlockPos set(double x, double y, double z) {
            return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos set(int x, int y, int z) {
            ((BlockPos) this).x = x;
            ((BlockPos) this).y = y;
            ((BlockPos) this).z = z;
            return this;
        }

        /** The position that far from the given one. */
        public MutableBlockPos setWithOffset(BlockPos pos, int dx, int dy, int dz) {
            return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    /** Ordered by y, then z, then x (as vanilla's Vec3i). */
    @Override
    public int compareTo(BlockPos other) {
        if (getY() != other.getY()) {
            return getY() - other.getY();
        }
        return getZ() == other.getZ() ? getX() - other.getX() : getZ() - other.getZ();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos above() {
        return new BlockPos(x, y + 1, z);
    }

    public BlockPos above(int distance) {
        return new BlockPos(x, y + distance, z);
    }

    public BlockPos below() {
        return new BlockPos(x, y - 1, z);
    }

    public BlockPos below(int distance) {
        return new BlockPos(x, y - distance, z);
    }

    public BlockPos north() {
        return new BlockPos(x, y, z - 1);
    }

    public BlockPos south() {
        return new BlockPos(x, y, z + 1);
    }

    public BlockPos west() {
        return new BlockPos(x - 1, y, z);
    }

    public BlockPos east() {
        return new BlockPos(x + 1, y, z);
    }

    /** The squared distance to the other position. */
    public double distSqr(BlockPos other) {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Whether the other position's distance from this one is below the given distance. */
    public boolean closerThan(BlockPos other, double distance) {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    /** The nearest position (by manhattan distance) within the box around center that matches, if any. */
    public static java.util.Optional<BlockPos> findClosestMatch(BlockPos center, int horizontal, int vertical, java.util.function.Predicate<BlockPos> predicate) {
        BlockPos best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (BlockPos pos : betweenClosed(center.offset(-horizontal, -vertical, -horizontal), center.offset(horizontal, vertical, horizontal))) {
            int distance = Math.abs(pos.x - center.x) + Math.abs(pos.y - center.y) + Math.abs(pos.z - center.z);
            if (distance < bestDistance && predicate.test(pos)) {
                best = pos.immutable();
                bestDistance = distance;
            }
        }
        return java.util.Optional.ofNullable(best);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** The position that many steps that way (part 081). */
    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getNormal().getX(), direction.getNormal().getY(), direction.getNormal().getZ());
    }

    /** The middle of the block. */
    public Vec3 getCenter() {
        return new Vec3(x + 0.5, y + 0.5, z + 0.5);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        // This prints "x y z"; vanilla prints BlockPos{x=.., y=.., z=..}.
        return x + " " + y + " " + z;
    }

    public static Iterable<BlockPos> betweenClosed(int x1, int y1, int z1, int x2, int y2, int z2) {
        return betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2));
    }

    public BlockPos offset(BlockPos other) {
        return offset(other.getX(), other.getY(), other.getZ());
    }

    public BlockPos subtract(BlockPos other) {
        return offset(-other.getX(), -other.getY(), -other.getZ());
    }

    /** Blocks apart along the three axes, added up. */
    public int distManhattan(BlockPos other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
    }

    /** The squared distance from this block's centre to the point. */
    public double distToCenterSqr(double px, double py, double pz) {
        double dx = x + 0.5 - px;
        double dy = y + 0.5 - py;
        double dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    // part 090 (nether army)
    /** Whether the block's centre lies within the distance of the point. */
    public boolean closerToCenterThan(net.minecraft.world.phys.Vec3 pos, double distance) {
        double dx = getX() + 0.5 - pos.x;
        double dy = getY() + 0.5 - pos.y;
        double dz = getZ() + 0.5 - pos.z;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    /** The positions within the box around the centre, nearest (by Manhattan distance) first. */
    public static Iterable<BlockPos> withinManhattan(BlockPos center, int reachX, int reachY, int reachZ) {
        // This is also a list of fresh positions, where vanilla yields one reused MutableBlockPos.
        java.util.List<BlockPos> positions = new java.util.ArrayList<>();
        for (int x = -reachX; x <= reachX; x++) {
            for (int y = -reachY; y <= reachY; y++) {
                for (int z = -reachZ; z <= reachZ; z++) {
                    positions.add(center.offset(x, y, z));
                }
            }
        }
        positions.sort(java.util.Comparator.comparingInt(pos -> Math.abs(pos.getX() - center.getX()) + Math.abs(pos.getY() - center.getY()) + Math.abs(pos.getZ() - center.getZ())));
        return positions;
    }


    /** The position at that height. */
    public BlockPos atY(int y) {
        return new BlockPos(getX(), y, getZ());
    }
}
