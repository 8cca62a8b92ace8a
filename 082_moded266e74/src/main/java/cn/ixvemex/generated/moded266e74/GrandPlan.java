/*
 * Builds a landmark's block plan in memory before anything is placed. Layout code calls the
 * drawing helpers, which all end in a box op kept in call order, so a later op overwrites an
 * earlier one at the same position. Room labels and entity points are kept in their own lists.
 * Sealing splits the bounds into cells of up to 32 blocks on each axis and gives each cell, in
 * order, every op whose box touches it. After that no more ops are accepted.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The block plan of one grand landmark, in coordinates relative to its origin. Layouts write ops
 * (a box, a block state string and optional block entity data) in order; later ops overwrite
 * earlier ones. Sealed, the ops are grouped by the 32-block cells that GrandLandmarkPiece splits
 * the bounds into, keyed by the same boxes.
 */
public final class GrandPlan {
    /**
     * Corners are inclusive on every axis. The canonical constructor takes them as given; only of
     * sorts them, so contains and intersects expect x1 <= x2 and so on.
     */
    public record Box(int x1, int y1, int z1, int x2, int y2, int z2) {
        public boolean contains(int x, int y, int z) {
            return x >= x1 && x <= x2 && y >= y1 && y <= y2 && z >= z1 && z <= z2;
        }

        /**
         * Faces that only touch count as overlapping, because every comparison is inclusive.
         */
        boolean intersects(Box o) {
            return o.x1 <= x2 && o.x2 >= x1 && o.y1 <= y2 && o.y2 >= y1 && o.z1 <= z2 && o.z2 >= z1;
        }

        /**
         * Takes two opposite corners in any order, e.g. of(5, 0, 2, 1, 3, 0) gives Box(1, 0, 0, 5,
         * 3, 2).
         */
        static Box of(int x1, int y1, int z1, int x2, int y2, int z2) {
            return new Box(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                    Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
        }
    }

    /** A labelled box: a room or a marked area. */
    public record Room(String id, Box box) {}

    /**
     * data is "" when the op has no block entity setup.
     */
    public record Op(Box box, String state, String data) {}

    /** An entity spawned later through a marker; data is read by GrandEntities. */
    public record EntityPoint(int x, int y, int z, String id, String data) {}

    private final String name;
    private final Box bounds;
    /**
     * Package-visible so random and other same-package code can derive repeatable choices from it.
     */
    final long seed;
    private final List<Op> ops = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<EntityPoint> entities = new ArrayList<>();
    /**
     * Insertion order follows reserveCells' loops (x, then z, then y), and seal fills the cells in
     * that order.
     */
    private final Map<Box, List<Op>> cells = new LinkedHashMap<>();
    private boolean sealed;

    public GrandPlan(String name, Box bounds, long seed) {
        this.name = name;
        this.bounds = bounds;
        this.seed = seed;
    }

    public String name() { return name; }

    /**
     * Only box ops are refused after sealing. label and entity still append, since they do not
     * check sealed.
     */
    private void add(Box box, String state, String data) {
        if (sealed) throw new IllegalStateException("方案已封存：" + name);
        ops.add(new Op(box, state, data));
    }

    public void set(int x, int y, int z, String state) {
        set(x, y, z, state, "");
    }

    /** A block with its block entity's setup (loot:, spawn:, book:, arrows), read by GrandLandmarkPiece. */
    public void set(int x, int y, int z, String state, String data) {
        add(new Box(x, y, z, x, y, z), state, data);
    }

    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        add(Box.of(x1, y1, z1, x2, y2, z2), state, "");
    }

    public void air(int x1, int y1, int z1, int x2, int y2, int z2) {
        fill(x1, y1, z1, x2, y2, z2, "minecraft:air");
    }

    public void label(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        rooms.add(new Room(id, Box.of(x1, y1, z1, x2, y2, z2)));
    }

    /** A number in 0..bound-1 fixed by the plan's seed and the salt. */
    public int random(int salt, int bound) {
        // The hash mixes seed and salt, so the same pair always gives the same number. floorMod
        // keeps the result in 0..bound-1 even when h is negative. A bound of 0 throws
        // ArithmeticException.
        long h = seed * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31; h *= 0xBF58476D1CE4E5B9L; h ^= h >>> 29;
        return (int) Math.floorMod(h, (long) bound);
    }

    /** A filled disk of the diameter around (x, z), from y1 to y2, measured as ring measures it. */
    public void disk(int x, int y1, int z, int diameter, int y2, String state) {
        // Each z row gets one x span of half-width floor(sqrt(r² - dz²)). For diameter 5, r = 2.5
        // and dz runs -2..2. Row 0 spans x-2..x+2, and rows ±2 span x-1..x+1, since sqrt(6.25 - 4)
        // = 1.5.
        double radius = diameter / 2.0;
        for (int dz = -(int) radius; dz <= radius; dz++) {
            int half = (int) Math.floor(Math.sqrt(radius * radius - dz * dz));
            fill(x - half, y1, z + dz, x + half, y2, z + dz, state);
        }
    }

    /** A ring of the diameter around (x, z), thickness blocks thick inwards, from y1 to y2. */
    public void ring(int x, int y1, int z, int diameter, int thickness, int y2, String state) {
        // Columns whose centre distance d falls in (inner, outer] are kept. For diameter 5 and
        // thickness 1 that is (1.5, 2.5]: (2, 0) at 2.0 and (2, 1) at 2.24 are in, (1, 1) at 1.41
        // and (2, 2) at 2.83 are out. r = ceil(outer) makes the scan cover every candidate.
        double outer = diameter / 2.0, inner = outer - thickness;
        int r = (int) Math.ceil(outer);
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            double d = Math.hypot(dx, dz);
            if (d <= outer && d > inner) fill(x + dx, y1, z + dz, x + dx, y2, z + dz, state);
        }
    }

    public void chest(int x, int y, int z, String lootTable) {
        set(x, y, z, "minecraft:chest", "loot:" + lootTable);
    }

    /** A flight along z from z1 to z2 going from y1 to y2, width blocks wide centred on x. */
    public void stairZ(int x, int z1, int z2, int y1, int y2, int width, String state) {
        // Each tread's height is y1 plus the rounded fraction of the climb. For z 0 to 4 and y 10
        // to 12 the treads sit at 10, 11, 11, 12, 12, since Math.round(0.5) is 1. When z1 == z2
        // the max(1, …) avoids dividing by zero, and one tread is placed at y1. Width 3 spans
        // x-1..x+1; width 4 spans x-2..x+1.
        int length = Math.abs(z2 - z1);
        for (int i = 0; i <= length; i++) {
            int z = z1 + Integer.signum(z2 - z1) * i;
            int y = y1 + (int) Math.round((double) (y2 - y1) * i / Math.max(1, length));
            fill(x - width / 2, y, z, x + (width - 1) / 2, y, z, state);
        }
    }

    public void lamp(int x, int y, int z, boolean hanging) {
        set(x, y, z, "minecraft:lantern[hanging=" + hanging + "]");
    }

    public void entity(int x, int y, int z, String id, String data) {
        entities.add(new EntityPoint(x, y, z, id, data));
    }

    /** A walled room centred on (x, z): floor at y, walls and ceiling of wall, air inside. */
    public void room(String id, int x, int y, int z, int w, int d, int h, String wall, String floor) {
        // w / 2 on each side makes an odd w exact (7 gives 7 blocks) and an even w one wider (8
        // gives 9). Order matters: the solid shell goes first, then air hollows y+1..y+h-2 so the
        // top layer stays as ceiling, then the floor overwrites the inner bottom layer. The label
        // covers the whole shell.
        int x1 = x - w / 2, x2 = x + w / 2, z1 = z - d / 2, z2 = z + d / 2;
        fill(x1, y, z1, x2, y + h - 1, z2, wall);
        air(x1 + 1, y + 1, z1 + 1, x2 - 1, y + h - 2, z2 - 1);
        fill(x1 + 1, y, z1 + 1, x2 - 1, y, z2 - 1, floor);
        label(id, x1, y, z1, x2, y + h - 1, z2);
    }

    public List<Room> rooms() { return Collections.unmodifiableList(rooms); }

    /** A square column of half-width radius - 1 (radius 1: one block), height blocks tall. */
    public void pillar(int x, int y, int z, int radius, int height, String state) {
        // Radius 2 gives a 3×3 column from x-1 to x+1; radius 1 gives a single block.
        fill(x - radius + 1, y, z - radius + 1, x + radius - 1, y + height - 1, z + radius - 1, state);
    }

    /** A spiral of treads width wide inside the radius around (x, z), one step per level. */
    public void spiral(int x, int z, int radius, int width, int y1, int y2, String state) {
        // The angle grows by π/8 per level, so 16 levels make one full turn. The treads of a level
        // run from radius inwards to radius - width + 1.
        for (int y = y1; y <= y2; y++) {
            double angle = (y - y1) * Math.PI / 8;
            for (int k = 0; k < width; k++) {
                int r = radius - k;
                set(x + (int) Math.round(Math.cos(angle) * r), y, z + (int) Math.round(Math.sin(angle) * r), state);
            }
        }
    }

    public void door(int x, int y, int z, String facing) {
        set(x, y, z, "minecraft:spruce_door[facing=" + facing + ",half=lower]");
        set(x, y + 1, z, "minecraft:spruce_door[facing=" + facing + ",half=upper]");
    }

    /** The state the latest op writes at a position, or "" where the plan writes nothing. */
    public String stateAt(int x, int y, int z) {
        // Scans from the newest op back, so the first hit is the one that wins under the overwrite
        // order.
        for (int i = ops.size() - 1; i >= 0; i--) if (ops.get(i).box().contains(x, y, z)) return ops.get(i).state();
        return "";
    }

    /** Creates the (empty) cell of each 32-block step of the bounds, as GrandLandmarkPiece splits them. */
    public void reserveCells() {
        // For x bounds 0..70 the cells start at 0, 32 and 64, and the last is clipped to 64..70.
        // putIfAbsent leaves cells that already exist, and their op lists, untouched on a repeat
        // call.
        for (int x = bounds.x1(); x <= bounds.x2(); x += 32)
            for (int z = bounds.z1(); z <= bounds.z2(); z += 32)
                for (int y = bounds.y1(); y <= bounds.y2(); y += 32)
                    cells.putIfAbsent(new Box(x, y, z, Math.min(x + 31, bounds.x2()),
                            Math.min(y + 31, bounds.y2()), Math.min(z + 31, bounds.z2())), new ArrayList<>());
    }

    /** Groups the ops, in order, into the cells they touch; the plan takes no more ops. */
    public GrandPlan seal() {
        // A second call returns at once, so ops are never grouped twice. An op crossing a cell
        // border lands in every cell it touches, in its original order within each.
        if (sealed) return this;
        reserveCells();
        for (Op op : ops)
            for (Map.Entry<Box, List<Op>> cell : cells.entrySet())
                if (cell.getKey().intersects(op.box())) cell.getValue().add(op);
        sealed = true;
        return this;
    }

    /**
     * Seals the plan as a side effect and hands back the live map, not a read-only view.
     */
    public Map<Box, List<Op>> cells() { return seal().cells; }

    public List<EntityPoint> entities() { return Collections.unmodifiableList(entities); }
}
