// Stand-in for Forge's NetworkDirection: which way a message goes.
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    /**
     * Forge also has the login directions; only the play ones exist here.
     */
    PLAY_TO_SERVER, PLAY_TO_CLIENT;

    /** The side that receives a message going this way. */
    public LogicalSide getReceptionSide() {
        return this == PLAY_TO_SERVER ? LogicalSide.SERVER : LogicalSide.CLIENT;
    }
}
