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

    /** The skin: the default model (no skins are fetched). */
    public net.minecraft.client.resources.PlayerSkin getSkin() {
        return new net.minecraft.client.resources.PlayerSkin(net.minecraft.client.resources.PlayerSkin.Model.WIDE);
    }

    /** The skin texture: the default one (no skins are fetched). */
    public net.minecraft.resources.ResourceLocation getSkinLocation() {
        return net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    /** The ping in milliseconds: 0, as the server is in the same process. */
    public int getLatency() {
        return 0;
    }

    /** The skin's model: "slim" or "default". */
    public String getModelName() {
        return net.minecraft.client.resources.DefaultPlayerSkin.getSkinModelName(getProfile().getId());
    }
}
