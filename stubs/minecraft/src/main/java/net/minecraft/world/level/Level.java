// Stand-in for Minecraft's Level: a world with its game rules.
package net.minecraft.world.level;

public abstract class Level {
    private final GameRules gameRules;

    protected Level(GameRules gameRules) {
        this.gameRules = gameRules;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public abstract boolean isClientSide();
}
