// Stand-in for Minecraft's DefaultPlayerSkin: the skins a player without its own wears, by its id
// (steve or alex, wide or slim arms).
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

    public static ResourceLocation getDefaultSkin() {
        return STEVE;
    }

    /** The default skin for the id: slim ids wear alex, the others steve. */
    public static ResourceLocation getDefaultSkin(UUID id) {
        return "slim".equals(getSkinModelName(id)) ? ALEX : STEVE;
    }

    /** "slim" for every id whose hash is odd, as the game splits them, else "default". */
    public static String getSkinModelName(UUID id) {
        return (id.hashCode() & 1) == 1 ? "slim" : "default";
    }
}
