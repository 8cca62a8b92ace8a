// Stand-in for Minecraft's SkinManager: a player's skin by profile (no skins are fetched: the default one).
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        return new PlayerSkin(PlayerSkin.Model.WIDE);
    }
}
