// Stand-in for Minecraft's KeyboardInput: the movement read from the held movement, jump and sneak keys.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        forwardImpulse = impulse(options.keyUp.isDown(), options.keyDown.isDown());
        leftImpulse = impulse(options.keyLeft.isDown(), options.keyRight.isDown());
        jumping = options.keyJump.isDown();
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        shiftKeyDown = options.keyShift.isDown();
    }

    private static float impulse(boolean positive, boolean negative) {
        return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
    }
}
