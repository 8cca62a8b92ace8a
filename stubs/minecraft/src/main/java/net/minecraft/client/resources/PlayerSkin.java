// Stand-in for Minecraft's PlayerSkin: a player's skin, by its model (its textures are art, not here).
package net.minecraft.client.resources;

public record PlayerSkin(Model model) {
    public enum Model {
        SLIM, WIDE
    }
}
