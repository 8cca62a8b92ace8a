// Stand-in for Forge's IExtensionPoint: a kind of extension a mod registers with its container.
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {
}
