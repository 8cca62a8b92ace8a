// Stand-in for Iron's Spellbooks' AnimationHolder: a named player animation a spell plays (drawing it is the client's).
package io.redspace.ironsspellbooks.api.util;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder(null, true);
    private final ResourceLocation path;
    private final boolean playOnce;

    public AnimationHolder(String path, boolean playOnce) {
        this.path = path == null ? null : new ResourceLocation("irons_spellbooks", path);
        this.playOnce = playOnce;
    }

    public static AnimationHolder none() {
        return NONE;
    }

    public Optional<ResourceLocation> getForPlayer() {
        return Optional.ofNullable(path);
    }

    public boolean isPlayOnce() {
        return playOnce;
    }
}
