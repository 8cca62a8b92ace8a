// Stand-in for Minecraft's WardenAnimation: the warden's animations, by length.
package net.minecraft.client.animation.definitions;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Holds only lengths here, while the game's definitions also hold keyframes for the warden's
 * bones.
 */
public final class WardenAnimation {
    public static final AnimationDefinition WARDEN_EMERGE = new AnimationDefinition(6.68F, false);
    public static final AnimationDefinition WARDEN_DIG = new AnimationDefinition(5.0F, false);
    public static final AnimationDefinition WARDEN_ROAR = new AnimationDefinition(4.2F, false);
    public static final AnimationDefinition WARDEN_SNIFF = new AnimationDefinition(4.16F, false);
    public static final AnimationDefinition WARDEN_ATTACK = new AnimationDefinition(0.33F, false);
    public static final AnimationDefinition WARDEN_SONIC_BOOM = new AnimationDefinition(3.0F, false);

    private WardenAnimation() {
    }
}
