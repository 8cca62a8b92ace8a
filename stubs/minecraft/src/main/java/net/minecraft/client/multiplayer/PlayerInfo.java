// Stand-in for Minecraft's PlayerInfo: the client's entry for one player on the server's player list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** The skin texture: the default one (no skins are fetched). */
    public net.minecraft.resources.ResourceLocation getSkinLocation() {
        return net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    /** The skin's model: "slim" or "default". */
    public String getModelName() {
        return net.minecraft.client.resources.DefaultPlayerSkin.getSkinModelName(getProfile().getId());
    }
}
