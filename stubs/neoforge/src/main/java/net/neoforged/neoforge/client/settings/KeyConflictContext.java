// Stand-in for NeoForge's KeyConflictContext: when a key mapping is active, as Forge's (the
// stand-in's KeyMapping takes Forge's context type; NeoForge's is one with it).
package net.neoforged.neoforge.client.settings;

import net.minecraftforge.client.settings.IKeyConflictContext;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL(net.minecraftforge.client.settings.KeyConflictContext.UNIVERSAL),
    GUI(net.minecraftforge.client.settings.KeyConflictContext.GUI),
    IN_GAME(net.minecraftforge.client.settings.KeyConflictContext.IN_GAME);

    private final net.minecraftforge.client.settings.KeyConflictContext forge;

    KeyConflictContext(net.minecraftforge.client.settings.KeyConflictContext forge) {
        this.forge = forge;
    }

    @Override
    public boolean isActive() {
        return forge.isActive();
    }

    @Override
    public boolean conflicts(IKeyConflictContext other) {
        return other == this || forge.conflicts(other);
    }
}
