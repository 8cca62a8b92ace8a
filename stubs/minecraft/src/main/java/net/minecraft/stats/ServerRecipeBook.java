// Stand-in for Minecraft's ServerRecipeBook: the recipes a player has unlocked (the stand-in unlocks none
// and its client reads the server, so nothing is sent).
package net.minecraft.stats;

public class ServerRecipeBook {
    /**
     * Sends nothing here; Minecraft sends the player's recipe book.
     */
    public void sendInitialRecipeBook(net.minecraft.server.level.ServerPlayer player) {
    }
}
