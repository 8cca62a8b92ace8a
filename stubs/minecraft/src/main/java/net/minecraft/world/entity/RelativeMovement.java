// Stand-in for Minecraft's RelativeMovement: which parts of a teleport the client takes as relative to where it is.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT;

    /**
     * Mutable EnumSets here; the game's sets are unmodifiable.
     */
    public static final Set<RelativeMovement> ALL = EnumSet.allOf(RelativeMovement.class);
    public static final Set<RelativeMovement> ROTATION = EnumSet.of(Y_ROT, X_ROT);
}
