// Stand-in for Minecraft's UseAnim: how the player holds an item being used (drawn by nobody here).
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, CUSTOM
}
