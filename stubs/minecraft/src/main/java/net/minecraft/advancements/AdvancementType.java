// Stand-in for Minecraft's AdvancementType (1.20.2 and later): the frame an advancement is shown in.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, CHALLENGE, GOAL
}
