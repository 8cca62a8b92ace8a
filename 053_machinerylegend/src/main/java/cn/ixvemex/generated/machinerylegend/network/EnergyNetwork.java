/*
 * Registers the three server-to-client payloads under network version "1", pairing each payload
 * type with its codec and its handler.
 */
package cn.ixvemex.generated.machinerylegend.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class EnergyNetwork {
    private EnergyNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Each playToClient entry binds the payload's type id to its decoder and handler for
        // client-bound traffic.
        event.registrar("1")
                .playToClient(EnergySyncPayload.TYPE, EnergySyncPayload.STREAM_CODEC, EnergySyncPayload::handle)
                .playToClient(ShardSyncPayload.TYPE, ShardSyncPayload.STREAM_CODEC, ShardSyncPayload::handle)
                .playToClient(ArcBlastPayload.TYPE, ArcBlastPayload.STREAM_CODEC, ArcBlastPayload::handle);
    }
}
