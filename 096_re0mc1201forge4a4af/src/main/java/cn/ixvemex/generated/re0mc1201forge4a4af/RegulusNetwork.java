/*
 * Defines the mod's single network channel and registers its three message types on it.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class RegulusNetwork {

    private static final String PROTOCOL = "1";
    /**
     * The version supplier and both acceptance predicates use PROTOCOL, so a connection is
     * accepted only when the other side reports exactly "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private RegulusNetwork() {
    }

    public static void register() {
        // Ids come from call order, 0 through 2; both sides must register in this same order, or
        // messages map to the wrong class.
        int id = 0;
        CHANNEL.registerMessage(id++, SelectRegulusMessage.class,
                SelectRegulusMessage::encode, SelectRegulusMessage::decode, SelectRegulusMessage::handle);
        CHANNEL.registerMessage(id++, CycleRegulusMessage.class,
                CycleRegulusMessage::encode, CycleRegulusMessage::decode, CycleRegulusMessage::handle);
        CHANNEL.registerMessage(id++, HeartHudMessage.class,
                HeartHudMessage::encode, HeartHudMessage::decode, HeartHudMessage::handle);
    }
}
