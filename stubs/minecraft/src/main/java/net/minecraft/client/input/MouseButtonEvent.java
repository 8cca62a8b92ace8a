// Stand-in for Minecraft's MouseButtonEvent (1.21.9): a click at x y with a button (0 left, 1 right)
// and modifiers.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
}
