// Stand-in for Minecraft's CommandBuildContext: what command arguments look registries up in.
package net.minecraft.commands;

public class CommandBuildContext {
}
