/*
 * Traces the borders of the filled cells in a boolean grid indexed [x][z] and returns them as
 * closed polygons of integer corner points. Each filled cell side that faces an empty or off-grid
 * neighbour becomes one unit edge. Edges are then indexed by their endpoints in a flat corner
 * table built by newGrid. Finally the method walks unused edges from corner to corner until it
 * gets stuck, and each walk becomes one loop.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.effect;

import java.util.ArrayList;
import java.util.List;

public final class PalmContourUtil {
    private PalmContourUtil() {
    }

    // Collects the unit edges between filled and empty cells, then chains them into closed loops.
    public static List<List<Point>> extractOuterBoundaries(boolean[][] inside) {
        // An empty grid returns an empty immutable list.
        if (inside.length == 0 || inside[0].length == 0) return List.of();
        List<Edge> edges = new ArrayList<>();
        for (int x = 0; x < inside.length; x++) {
            for (int z = 0; z < inside[x].length; z++) {
                if (!inside[x][z]) continue;
                // Cell (x, z) spans corners x..x+1 and z..z+1, so a lone cell at (0,0) yields four
                // edges: (0,0)-(1,0), (0,0)-(0,1), (1,0)-(1,1) and (0,1)-(1,1).
                if (z == 0 || !inside[x][z - 1]) edges.add(new Edge(x, z, x + 1, z));
                if (x == 0 || !inside[x - 1][z]) edges.add(new Edge(x, z, x, z + 1));
                if (x == inside.length - 1 || !inside[x + 1][z]) edges.add(new Edge(x + 1, z, x + 1, z + 1));
                if (z == inside[x].length - 1 || !inside[x][z + 1]) edges.add(new Edge(x, z + 1, x + 1, z + 1));
            }
        }
        // Corner coordinates reach the grid length itself, so the table side must exceed the
        // larger dimension; corner (x, z) is stored at x*size+z.
        int size = Math.max(inside.length, inside[0].length) + 2;
        List<Integer>[] incident = newGrid(size);
        for (int i = 0; i < edges.size(); i++) {
            Edge edge = edges.get(i);
            incident[edge.ax() * size + edge.az()].add(i);
            incident[edge.bx() * size + edge.bz()].add(i);
        }
        boolean[] used = new boolean[edges.size()];
        List<List<Point>> result = new ArrayList<>();
        for (int start = 0; start < edges.size(); start++) {
            if (used[start]) continue;
            List<Point> loop = new ArrayList<>();
            int edgeIndex = start;
            Edge firstEdge = edges.get(edgeIndex);
            int x = firstEdge.ax(), z = firstEdge.az();
            while (edgeIndex >= 0 && !used[edgeIndex]) {
                used[edgeIndex] = true;
                Edge edge = edges.get(edgeIndex);
                // Edges are undirected, so the walk continues from whichever endpoint it did not
                // arrive at.
                boolean fromA = edge.ax() == x && edge.az() == z;
                int nextX = fromA ? edge.bx() : edge.ax();
                int nextZ = fromA ? edge.bz() : edge.az();
                loop.add(new Point(x, z));
                x = nextX;
                z = nextZ;
                edgeIndex = -1;
                // Where several unused edges meet at one corner, the first in insertion order is
                // taken.
                for (Integer candidate : incident[x * size + z]) {
                    if (!used[candidate]) {
                        edgeIndex = candidate;
                        break;
                    }
                }
            }
            if (!loop.isEmpty()) {
                Point first = loop.get(0);
                Point last = loop.get(loop.size() - 1);
                // Tracing the lone cell gives (0,0),(1,0),(1,1),(0,1) before getting stuck back at
                // (0,0); the start point is then appended, so the loop has five points.
                if (first.x() != last.x() || first.z() != last.z()) loop.add(first);
                result.add(loop);
            }
        }
        return result;
    }

    /**
     * Capacity 4 because a corner touches at most four unit edges.
     */
    private static List<Integer>[] newGrid(int size) {
        @SuppressWarnings("unchecked")
        List<Integer>[] grid = new List[size * size];
        for (int i = 0; i < grid.length; i++) grid[i] = new ArrayList<>(4);
        return grid;
    }

    public record Point(int x, int z) {
    }

    private record Edge(int ax, int az, int bx, int bz) {
    }
}
