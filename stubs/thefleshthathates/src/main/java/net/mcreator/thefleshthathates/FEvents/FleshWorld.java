// Stand-in for The Flesh That Hates' FleshWorld: the world's pool of biomass points.
package net.mcreator.thefleshthathates.FEvents;

public class FleshWorld {
    private static int points;

    public static int getPoints() {
        return points;
    }

    public static void setPoints(int value) {
        points = value;
    }
}
