// Stand-in for Minecraft's WeighedSoundEvents: the sounds one sound event picks from.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

/**
 * Only collects sounds; unlike the game's class, it never picks one by weight.
 */
public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final String subtitle;
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    public void addSound(Sound sound) {
        sounds.add(sound);
    }
}
