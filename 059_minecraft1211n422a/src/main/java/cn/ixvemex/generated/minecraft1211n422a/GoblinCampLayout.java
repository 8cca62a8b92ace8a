/*
 * Builds a camp plan from a size and a seed. The plan has a chief plot at the centre inside a
 * rectangular ring road, north and south gates plus side gates by size, four shuffled corner
 * plots, extra huts for medium and large camps, and finally a rubbish yard and a timber yard on
 * free ground. One Random seeded with seed is drawn from in a fixed order, so equal size and seed
 * give equal plots, roads and gates. Coordinates are local to the width-by-depth rectangle. Yards
 * are tested against the roads and plots already present, so they must come last.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class GoblinCampLayout {
    public enum Size {
        SMALL(48, 32, 2), MEDIUM(64, 48, 3), LARGE(80, 64, 4);
        public final int width, depth, gates;
        Size(int width, int depth, int gates) { this.width = width; this.depth = depth; this.gates = gates; }
    }
    public enum Kind { CHIEF, SHAMAN, HUT, GATHERING, FIRE, RUBBISH, TIMBER }
    /** u 为建筑局部横向轴，v 为前后轴（入口朝 +v）；facing 决定局部坐标到世界坐标的旋转。 */
    public record Plot(Kind kind, int x, int z, int halfW, int halfD, int facing, int style) {
        /**
         * facing rotates local (u, v) by quarter turns: 0 keeps (u, v), 1 gives (-v, u), 2 gives
         * (-u, -v) and 3 gives (v, -u). For example, a plot at (8, 8) facing 0 with halfD 4 has
         * its entrance point (0, 5) at world (8, 13).
         */
        public int wx(int u, int v) {
            return x + switch (facing) { case 1 -> -v; case 2 -> -u; case 3 -> v; default -> u; };
        }
        public int wz(int u, int v) {
            return z + switch (facing) { case 1 -> u; case 2 -> -v; case 3 -> -u; default -> v; };
        }
        /** 房屋占地多算一格檐口；火堆、杂物堆和木料堆不加。 */
        private int eaves() { return kind == Kind.RUBBISH || kind == Kind.TIMBER || kind == Kind.FIRE ? 0 : 1; }
        /**
         * Odd facings turn the plot a quarter, so halfW and halfD swap axes. For a house with
         * halfW 4, halfD 3 and facing 1, radiusX is 3+1=4 and radiusZ is 4+1=5.
         */
        public int radiusX() { return (facing % 2 == 0 ? halfW : halfD) + eaves(); }
        public int radiusZ() { return (facing % 2 == 0 ? halfD : halfW) + eaves(); }
        public boolean contains(int px, int pz, int margin) {
            return Math.abs(px - x) <= radiusX() + margin && Math.abs(pz - z) <= radiusZ() + margin;
        }
    }
    public record Road(int x1, int z1, int x2, int z2) {
        public boolean contains(int x, int z, int margin) {
            // A road is an axis-aligned segment, tested as its bounding box grown by margin, so
            // endpoint order does not matter.
            return x >= Math.min(x1, x2) - margin && x <= Math.max(x1, x2) + margin && z >= Math.min(z1, z2) - margin && z <= Math.max(z1, z2) + margin;
        }
    }
    public record Gate(int x, int z, int facing) {}

    public final List<Plot> plots = new ArrayList<>();
    public final List<Road> roads = new ArrayList<>();
    public final List<Gate> gates = new ArrayList<>();
    public final Size size;
    public final long seed;
    public final int cx;
    public final int cz;
    public final int west;
    public final int east;
    public final int north;
    public final int south;

    /**
     * The ring spans cx-8..cx+8 by cz-7..cz+7. For SMALL (48 by 32), cx is 24 and cz is 16, so the
     * ring covers x 16..32 and z 9..23.
     */
    public GoblinCampLayout(Size size, long seed) {
        this.size = size;
        this.seed = seed;
        Random random = new Random(seed);
        cx = size.width / 2;
        cz = size.depth / 2;
        west = cx - 8;
        east = cx + 8;
        north = cz - 7;
        south = cz + 7;
        // Must be the first plot because chief() reads index 0. It bypasses addBuilding, so its
        // only path is the road from its front row cz+5 to the ring's south side.
        plots.add(new Plot(Kind.CHIEF, cx, cz, 5, 4, 0, random.nextInt(3)));
        roads.add(new Road(west, north, east, north));
        roads.add(new Road(east, north, east, south));
        roads.add(new Road(east, south, west, south));
        roads.add(new Road(west, south, west, north));
        roads.add(new Road(cx, cz + 5, cx, south));
        gates.add(new Gate(cx, 1, 2));
        gates.add(new Gate(cx, size.depth - 2, 0));
        roads.add(new Road(cx, 0, cx, north));
        roads.add(new Road(cx, south, cx, size.depth - 1));
        // For LARGE the short-circuit skips nextBoolean, so LARGE draws one fewer value here.
        // SMALL still draws even though it adds no side gate.
        boolean eastGate = size == Size.LARGE || random.nextBoolean();
        if (size.gates >= 3) {
            gates.add(new Gate(eastGate ? size.width - 2 : 1, cz, eastGate ? 3 : 1));
            roads.add(new Road(eastGate ? east : 0, cz, eastGate ? size.width - 1 : west, cz));
        }
        // Only LARGE has four gates, and its side gate is always east, so this adds the opposite
        // west gate.
        if (size.gates == 4) {
            gates.add(new Gate(1, cz, 1));
            roads.add(new Road(0, cz, west, cz));
        }

        List<Kind> corners = new ArrayList<>(List.of(Kind.SHAMAN, Kind.HUT, Kind.GATHERING, Kind.FIRE));
        Collections.shuffle(corners, random);
        // Anchors sit 8 blocks in from each corner. Northern plots face 0 and southern plots face
        // 2, so every entrance points toward the centre row.
        int[][] anchors = { {8,8}, {size.width-9,8}, {8,size.depth-9}, {size.width-9,size.depth-9} };
        for (int i = 0; i < anchors.length; i++) {
            int x = anchors[i][0], z = anchors[i][1];
            addBuilding(new Plot(corners.get(i), x, z, 4, 4, z < cz ? 0 : 2, random.nextInt(3)));
        }
        if (size != Size.SMALL) {
            for (int x : new int[]{cx - 12, cx + 12}) for (int z : new int[]{8, size.depth - 9}) {
                addBuilding(new Plot(Kind.HUT, x, z, 3 + random.nextInt(2), 3 + random.nextInt(2), z < cz ? 0 : 2, random.nextInt(3)));
            }
        }
        // The west huts face 3 and the east huts face 1, which puts each entrance (+v) on the
        // inward side.
        if (size == Size.LARGE) for (int x : new int[]{8, size.width - 9}) for (int z : new int[]{cz - 10, cz + 10}) {
            addBuilding(new Plot(Kind.HUT, x, z, 3 + random.nextInt(2), 3, x < cx ? 3 : 1, random.nextInt(3)));
        }
        // The rubbish yard spans 7 by 3 blocks on SMALL and 7 by 5 otherwise, since the full size
        // is twice the half size plus one.
        addYard(Kind.RUBBISH, 3, size == Size.SMALL ? 1 : 2, random);
        addYard(Kind.TIMBER, 3, 1, random);
    }

    /**
     * Except for fires, adds a path from the cell just outside the entrance to that point clamped
     * into the ring rectangle. For SMALL with a plot at (8, 8) facing 0, the entrance is (8, 13)
     * and the clamp gives (16, 13). The turn row is 13, so the path runs straight east to the
     * ring's west side. On LARGE, even-facing plots near the west or east edge turn at row 16 or
     * depth-17 instead.
     */
    private void addBuilding(Plot plot) {
        plots.add(plot);
        // 火堆不生成通往环路的入口小路。
        if (plot.kind == Kind.FIRE) return;
        int x = plot.wx(0, plot.halfD + 1);
        int z = plot.wz(0, plot.halfD + 1);
        int tx = Math.max(west, Math.min(east, x));
        int tz = Math.max(north, Math.min(south, z));
        if (plot.facing % 2 == 0) {
            int turn = size == Size.LARGE && (plot.x < 14 || plot.x > size.width - 15)
                    ? (z < cz ? 16 : size.depth - 17) : tz;
            roads.add(new Road(x, z, x, turn));
            roads.add(new Road(x, turn, tx, turn));
            roads.add(new Road(tx, turn, tx, tz));
        } else {
            roads.add(new Road(x, z, tx, z));
            roads.add(new Road(tx, z, tx, tz));
        }
    }

    /**
     * Takes the first cell, in shuffled order, whose whole footprint has no cell within 2 of a
     * road and no cell in any existing plot's eaves box. MEDIUM offers 54 by 40, or 2160,
     * candidates. The inner break only leaves the z loop; the "&& clear" condition then stops the
     * x loop.
     */
    private void addYard(Kind kind, int w, int d, Random random) {
        List<int[]> candidates = new ArrayList<>();
        for (int z = 4; z < size.depth - 4; z++) for (int x = 5; x < size.width - 5; x++) candidates.add(new int[]{x, z});
        Collections.shuffle(candidates, random);
        for (int[] c : candidates) {
            boolean clear = true;
            for (int x = c[0] - w; x <= c[0] + w && clear; x++) for (int z = c[1] - d; z <= c[1] + d; z++) {
                if (isRoad(x, z, 2)) { clear = false; break; }
                for (Plot p : plots) if (p.contains(x, z, 0)) { clear = false; break; }
                if (!clear) break;
            }
            // Yards always face 0 and get no entrance path.
            if (clear) { plots.add(new Plot(kind, c[0], c[1], w, d, 0, random.nextInt(3))); return; }
        }
        throw new IllegalStateException("哥布林营地没有预留杂物地块：" + size + "/" + kind);
    }

    public boolean isRoad(int x, int z, int margin) {
        for (Road road : roads) if (road.contains(x, z, margin)) return true;
        return false;
    }
    public Plot chief() { return plots.get(0); }
    /**
     * Throws if no rubbish plot exists; the constructor always adds one or throws first.
     */
    public Plot rubbish() { return plots.stream().filter(p -> p.kind == Kind.RUBBISH).findFirst().orElseThrow(); }

    /**
     * Throws on any use; a layout is only built through the size-and-seed constructor.
     */
    private GoblinCampLayout() { throw new UnsupportedOperationException(); }
}
