// Stand-in for Minecraft's KeyEvent (1.21.9): a key pressed, its scancode and the modifiers held.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
