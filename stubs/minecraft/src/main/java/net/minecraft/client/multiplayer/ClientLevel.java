// Stand-in for Minecraft's ClientLevel: the world as the client sees it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final TickRateManager tickRateManager = new TickRateManager();

    public ClientLevel() {
        super(new GameRules());
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }
}
