// Stand-in for Minecraft's ComponentContents: what a component holds itself (literal text, a translation).
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents EMPTY = new ComponentContents() {
    };
}
