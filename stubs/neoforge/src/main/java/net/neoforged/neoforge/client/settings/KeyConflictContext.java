// Stand-in for NeoForge's KeyConflictContext: the contexts a key mapping is active in, as Forge's (the stand-in's
// screens count as GUI), and which contexts share keys.
package net.neoforged.neoforge.client.settings;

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
    public boolean conflicts(net.minecraftforge.client.settings.IKeyConflictContext other) {
        return forge.conflicts(other instanceof KeyConflictContext neo ? neo.forge : other);
    }
}
