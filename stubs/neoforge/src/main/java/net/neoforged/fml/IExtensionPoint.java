// Stand-in for FML's IExtensionPoint: the marker of what a mod offers the loader through its
// container (its config screen, ...).
package net.neoforged.fml;

public interface IExtensionPoint {
}
