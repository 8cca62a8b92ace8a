// Stand-in for Minecraft's Unbreakable component: the stack takes no damage (shown in its tooltip or not).
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
