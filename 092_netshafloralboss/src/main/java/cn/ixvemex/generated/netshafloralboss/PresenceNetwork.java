/*
 * Every 80 ticks, each server player is given a presence state, which is sent only to that player
 * over a channel that requires version "2" on both sides. State 2 means FinalDeparture is done but
 * FarewellBloom is not finished, and it carries FinaleMemory's identity. State 1 means hidden,
 * hidden-encounter participant or fighting, and 0 means anything else. On the client, the handler
 * passes each message to the replaceable receiver on the main thread.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class PresenceNetwork {
    /**
     * A no-op until replaced; it is called with the state and the number string.
     */
    public static BiConsumer<Integer, String> receiver = (value, number) -> {};
    private record State(int value, String number) {}
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("netsha_floral_boss", "presence"), () -> "2", version -> "2".equals(version), version -> "2".equals(version));

    static void register() {
        // The value travels as a var-int, and the number is limited to 10 characters on both write
        // and read.
        CHANNEL.registerMessage(0, State.class, (s, b) -> { b.m_130130_(s.value); b.m_130072_(s.number, 10); }, b -> new State(b.m_130242_(), b.m_130136_(10)), (s, c) -> {
            NetworkEvent.Context ctx = c.get();
            // Work is queued rather than run directly, so the receiver runs on the main thread and
            // not the network thread.
            ctx.enqueueWork(() -> receiver.accept(s.value, s.number));
            ctx.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.f_19797_ % 80 == 0) {
            // Done and unfinished gives 2, done and finished gives 0, and not done gives 1 only if
            // hidden, a participant or fighting, otherwise 0.
            int state = FinalDeparture.done(p) ? FarewellBloom.finished(p) ? 0 : 2
                    : AwakeningEvents.isHidden(p.f_8924_) || HiddenEncounter.participant(p)
                    || FinalDeparture.fighting(p) ? 1 : 0;
            // Only state 2 carries a number, and a null identity is sent as an empty string.
            String number = state == 2 ? FinaleMemory.identity(p) : "";
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new State(state, number == null ? "" : number));
        }
    }

    private PresenceNetwork() {}
}
