// Stand-in for NeoForge's IKeyConflictContext: when a key mapping may be pressed. The stand-in's KeyMapping holds the
// context under Forge's interface of the same form, which this one extends.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext extends net.minecraftforge.client.settings.IKeyConflictContext {
}
