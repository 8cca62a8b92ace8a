// Stand-in for SlashBlade's InputCommand: the keys SlashBlade reads from a player.
package mods.flammpfeil.slashblade.util;

public enum InputCommand {
    FORWARD, BACK, LEFT, RIGHT, L_DOWN, R_DOWN, M_DOWN, L_CLICK, R_CLICK, M_CLICK, SNEAK, JUMP, SPRINT;
}
