// Stand-in for Forge's TagsUpdatedEvent: the tags were bound anew, from the server's data as it loads
// or from a server's packet on a client.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final UpdateCause updateCause;
    private final boolean integratedServer;

    public TagsUpdatedEvent(UpdateCause updateCause, boolean integratedServer) {
        this.updateCause = updateCause;
        this.integratedServer = integratedServer;
    }

    public UpdateCause getUpdateCause() {
        return updateCause;
    }

    /** Whether static data (what mods build from the tags) should be rebuilt: on the server's load, or on a client of another server. */
    public boolean shouldUpdateStaticData() {
        return updateCause == UpdateCause.SERVER_DATA_LOAD || !integratedServer;
    }

    public enum UpdateCause {
        SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED
    }
}
