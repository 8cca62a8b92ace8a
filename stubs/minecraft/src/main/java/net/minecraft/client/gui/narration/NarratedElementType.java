// Stand-in for Minecraft's NarratedElementType: what part of an element a narration tells.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
