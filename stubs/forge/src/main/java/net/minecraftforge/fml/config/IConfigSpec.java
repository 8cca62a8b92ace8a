// Stand-in for Forge's IConfigSpec: the form of a config file (Forge's ForgeConfigSpec is the one there is).
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
