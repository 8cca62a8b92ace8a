// Stand-in for Mojang's InputConstants (blaze3d): the kinds of input a key mapping is bound to, the
// keys by their names, and whether a key is down (the host holds keys through the mappings bound to them).
package com.mojang.blaze3d.platform;

import net.minecraft.client.KeyMapping;

public class InputConstants {
    public static final int KEY_M = 77;
    public static final int KEY_B = 66;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_C = 67;
    public static final int KEY_H = 72;
    public static final int KEY_N = 78;
    public static final int KEY_U = 85;
    public static final int KEY_X = 88;
    public static final int KEY_Z = 90;
    public static final int KEY_J = 74;
    public static final int KEY_T = 84;
    public static final int KEY_Y = 89;
    public static final int KEY_V = 86;
    public static final int KEY_GRAVE = 96;
    public static final int KEY_G = 71;
    public static final int KEY_I = 73;
    public static final int KEY_K = 75;
    public static final int KEY_R = 82;
    /** No key: a mapping that is unbound by default. */
    public static final Key UNKNOWN = new Key(-1);

    /** Whether the keyboard key is down in the window: a mapping bound to it is held. */
    /** Late 1.21's form, with the window itself. */
    public static boolean isKeyDown(com.mojang.blaze3d.platform.Window window, int key) {
        return isKeyDown(window.getWindow(), key);
    }

    public static boolean isKeyDown(long window, int key) {
        return KeyMapping.isHeld(Type.KEYSYM.getOrCreate(key));
    }

    /** The key of a keyboard event: its key code, or its scan code when the key code is unknown. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == UNKNOWN.getValue() ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The key of a name as getName gives it (key.keyboard.n, key.mouse.left). */
    public static Key getKey(String name) {
        String[] parts = name.split("\\.", 3);
        String key = parts[2];
        if (parts[1].equals("mouse")) {
            return Type.MOUSE.getOrCreate(switch (key) {
                case "left" -> 0;
                case "right" -> 1;
                case "middle" -> 2;
                default -> Integer.parseInt(key) - 1;
            });
        }
        // Only these names and single characters are known; others such as key.keyboard.enter
        // throw NumberFormatException here, while Minecraft's name table reads them.
        return Type.KEYSYM.getOrCreate(switch (key) {
            case "unknown" -> -1;
            case "space" -> 32;
            case "backspace" -> 259;
            case "left.shift" -> 340;
            case "left.control" -> 341;
            case "right.shift" -> 344;
            case "right.control" -> 345;
            default -> key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
        });
    }

    public record Key(Type getType, int getValue) {
        /** A keyboard key. */
        public Key(int value) {
            this(Type.KEYSYM, value);
        }

        /** The key's name as the controls screen shows it (its translation key). */
        public net.minecraft.network.chat.Component getDisplayName() {
            return net.minecraft.network.chat.Component.translatable(getName());
        }

        /** The name options.txt saves it under: key.keyboard.c, key.keyboard.left.shift, key.mouse.left, key.mouse.5. */
        public String getName() {
            if (getType == Type.MOUSE) {
                return "key.mouse." + switch (getValue) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(getValue + 1);
                };
            }
            return "key.keyboard." + switch (getValue) {
                case -1 -> "unknown";
                case 32 -> "space";
                case 259 -> "backspace";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                // Other keys get their code, as key.keyboard.257, where Minecraft names them, as
                // key.keyboard.enter.
                default -> Character.isLetterOrDigit(getValue) && getValue < 128 ? String.valueOf((char) Character.toLowerCase(getValue)) : String.valueOf(getValue);
            };
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }
}
