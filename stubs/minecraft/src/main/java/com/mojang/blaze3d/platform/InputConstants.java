// Stand-in for Mojang's InputConstants (blaze3d): the kinds of input a key mapping is bound to.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_M = 77;
    public static final int KEY_G = 71;
    public static final int KEY_K = 75;
    public static final int KEY_R = 82;
    /** No key: a mapping that is unbound by default. */
    public static final Key UNKNOWN = new Key(-1);

    public record Key(int getValue) {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
