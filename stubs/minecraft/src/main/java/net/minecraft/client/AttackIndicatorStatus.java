// Stand-in for Minecraft's AttackIndicatorStatus: where the attack cooldown indicator shows.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF, CROSSHAIR, HOTBAR
}
