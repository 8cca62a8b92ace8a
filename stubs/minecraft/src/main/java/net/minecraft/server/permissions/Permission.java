// Stand-in for Minecraft's Permission (later versions): what a command source may do, here the
// operator level it takes.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
