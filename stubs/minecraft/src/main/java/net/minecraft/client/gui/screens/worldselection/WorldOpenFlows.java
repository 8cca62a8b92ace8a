// Stand-in for Minecraft's WorldOpenFlows: how the client opens a world. A fresh level is made by the
// program that runs the stand-in (the host sets creator): it leaves the world it runs and starts one
// whose dimensions are these.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldOpenFlows {
    public static Consumer<WorldDimensions> creator = dimensions -> { };

    public void createFreshLevel(WorldDimensions dimensions) {
        creator.accept(dimensions);
    }
}
