// Stand-in for Iron's Spellbooks' CustomizeScrollModNameEvent (Forge form): a scroll's tooltip asks which
// mod name to show for a spell of that mod.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

public class CustomizeScrollModNameEvent extends Event {
    private final String modId;
    private Component modName;

    public CustomizeScrollModNameEvent(String modId, Component modName) {
        this.modId = modId;
        this.modName = modName;
    }

    public String getModId() {
        return modId;
    }

    public Component getModName() {
        return modName;
    }

    public void setModName(Component modName) {
        this.modName = modName;
    }
}
