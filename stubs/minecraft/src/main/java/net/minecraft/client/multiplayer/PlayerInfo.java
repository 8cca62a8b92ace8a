// Stand-in for Minecraft's PlayerInfo: the client's entry for one player on the server's player list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;
    /** The textures loaded for the entry, by kind (none are fetched: a mod may put its own). */
    private final java.util.Map<com.mojang.authlib.minecraft.MinecraftProfileTexture.Type, net.minecraft.resources.ResourceLocation> textureLocations = new java.util.EnumMap<>(com.mojang.authlib.minecraft.MinecraftProfileTexture.Type.class);

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** The skin texture: the default one (no skins are fetched). */
    public net.minecraft.resources.ResourceLocation getSkinLocation() {
        net.minecraft.resources.ResourceLocation skin = textureLocations.get(com.mojang.authlib.minecraft.MinecraftProfileTexture.Type.SKIN);
        return skin != null ? skin : net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    public boolean isSkinLoaded() {
        return textureLocations.containsKey(com.mojang.authlib.minecraft.MinecraftProfileTexture.Type.SKIN);
    }

    /** The skin's model: "default" (wide arms) unless a slim skin was loaded. */
    public String getModelName() {
        return "default";
    }
}
