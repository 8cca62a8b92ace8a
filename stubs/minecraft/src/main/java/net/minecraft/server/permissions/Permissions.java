// Stand-in for Minecraft's Permissions (later versions): the vanilla command permissions.
package net.minecraft.server.permissions;

public final class Permissions {
    /** What operator level 2 may do (game master commands). */
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {
    }
}
