// Stand-in for Minecraft's LightningBolt: a bolt struck into the level, with the player who caused
// it (its fire and damage are the engine's).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private ServerPlayer cause;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    /** A bolt that only shows: no fire, no damage. */
    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    public ServerPlayer getCause() {
        return cause;
    }
}
