// Stand-in for Minecraft's DisplayInfo: how an advancement shows on the advancements screen: its icon,
// title, description, frame, whether it hides until done, and its place in its tab's tree.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class DisplayInfo {
    private final ItemStack icon;
    private final Component title;
    private final Component description;
    private final AdvancementType type;
    private final boolean hidden;
    private float x;
    private float y;

    public DisplayInfo(ItemStack icon, Component title, Component description, AdvancementType type, boolean hidden) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.type = type;
        this.hidden = hidden;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }

    public AdvancementType getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Its place in the tree: the column (depth) and the row. */
    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
