// Stand-in for Minecraft's ScoreHolder: whatever holds scores, by its scoreboard name (an entity).
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
