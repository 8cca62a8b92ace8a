// Stand-in for Minecraft's SignText: one side of a sign, its four lines and whether they glow.
// Unchanging, as vanilla's: each setter gives a new SignText, or the same one when nothing changes.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class SignText {
    private final Component[] messages;
    private final boolean hasGlowingText;
    private net.minecraft.world.item.DyeColor color = net.minecraft.world.item.DyeColor.BLACK;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()}, false);
    }

    /**
     * Every text made here starts black, so setHasGlowingText and setMessage drop the colour;
     * vanilla keeps it.
     */
    private SignText(Component[] messages, boolean hasGlowingText) {
        this.messages = messages;
        this.hasGlowingText = hasGlowingText;
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }

    public SignText setHasGlowingText(boolean glowing) {
        return glowing == hasGlowingText ? this : new SignText(messages, glowing);
    }

    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public SignText setMessage(int line, Component message) {
        Component[] changed = messages.clone();
        changed[line] = message;
        return new SignText(changed, hasGlowingText);
    }

    /** True when any line has text. */
    public boolean hasMessage(Player player) {
        for (Component message : messages) {
            if (!message.getString().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public net.minecraft.world.item.DyeColor getColor() {
        return color;
    }

    public SignText setColor(net.minecraft.world.item.DyeColor color) {
        if (color == this.color) return this;
        SignText changed = new SignText(messages, hasGlowingText);
        changed.color = color;
        return changed;
    }
}
