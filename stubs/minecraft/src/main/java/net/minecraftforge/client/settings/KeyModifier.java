// Part of the stand-in for Forge/NeoForge (their patch of KeyMapping): the modifier key held with a mapping's key.
package net.minecraftforge.client.settings;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE
}
