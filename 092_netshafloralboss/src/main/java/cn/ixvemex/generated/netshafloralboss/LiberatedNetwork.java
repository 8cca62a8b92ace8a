/*
 * Carries companion state over one SimpleChannel. View (panel data) and State (the liberated flag)
 * go to the client, and Action (a button press) goes to the server. register must run before any
 * send. Client code plugs into the static receiver and stateReceiver hooks, and every handler does
 * its work on the main thread through enqueueWork.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class LiberatedNetwork {
    public record View(UUID entity, String number, String text, float health, float maxHealth, boolean following, boolean breaking, boolean passive, int bloomStage, long bloomRevision) {}
    public record Action(UUID entity, int action, long bloomRevision) {}
    public record State(boolean liberated) {}
    /**
     * A no-op until client code replaces it, so View packets that arrive earlier are discarded.
     */
    public static Consumer<View> receiver = view -> {};
    public static Consumer<Boolean> stateReceiver = value -> {};
    /**
     * The channel accepts a peer only if it reports protocol version "3" on both sides.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("netsha_floral_boss", "liberated"), () -> "3", v -> "3".equals(v), v -> "3".equals(v));
    static void register() {
        // The reader must mirror the writer's field order exactly. The number is capped at 10
        // characters and the text at 256, with the same caps used for reading.
        CHANNEL.registerMessage(0, View.class, (m, b) -> { b.m_130077_(m.entity); b.m_130072_(m.number, 10); b.m_130072_(m.text, 256); b.writeFloat(m.health); b.writeFloat(m.maxHealth); b.writeBoolean(m.following); b.writeBoolean(m.breaking); b.writeBoolean(m.passive); b.m_130130_(m.bloomStage); b.writeLong(m.bloomRevision); }, b -> new View(b.m_130259_(), b.m_130136_(10), b.m_130136_(256), b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.readLong()), (m, s) -> { var c = s.get(); c.enqueueWork(() -> receiver.accept(m)); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Handled on the server. A packet with no sending player is ignored, and the entity,
        // action code and bloom revision are passed on to LiberatedCompanion.action.
        CHANNEL.registerMessage(1, Action.class, (m, b) -> { b.m_130077_(m.entity); b.m_130130_(m.action); b.writeLong(m.bloomRevision); }, b -> new Action(b.m_130259_(), b.m_130242_(), b.readLong()), (m, s) -> { var c = s.get(); c.enqueueWork(() -> { ServerPlayer p = c.getSender(); if (p != null) LiberatedCompanion.action(p, m.entity, m.action, m.bloomRevision); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, State.class, (m, b) -> b.writeBoolean(m.liberated), b -> new State(b.readBoolean()), (m, s) -> { var c = s.get(); c.enqueueWork(() -> stateReceiver.accept(m.liberated)); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
    static void sync(ServerPlayer p, boolean value) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new State(value)); }
    /**
     * Sends nothing for a player without an identity number. With no companion, the view carries a
     * UUID of zeros, zero health, stage 0 and both toggles off. FarewellBloom is refreshed first
     * only for a non-passive view of a present companion.
     */
    static void view(ServerPlayer p, NetshaEntity netsha, String text, boolean passive) { String number = FinaleMemory.identity(p); if (number == null) return; if (netsha != null && !passive) FarewellBloom.refresh(p, netsha); CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new View(netsha == null ? new UUID(0L, 0L) : netsha.m_20148_(), number, text, netsha == null ? 0.0F : netsha.m_21223_(), netsha == null ? 0.0F : netsha.m_21233_(), netsha != null && netsha.getPersistentData().m_128471_("LiberatedFollow"), netsha != null && netsha.getPersistentData().m_128471_("LiberatedBreak"), passive, netsha == null ? 0 : FarewellBloom.stage(p, netsha), FarewellBloom.revision(p))); }
    static void action(UUID id, int action, long bloom) { CHANNEL.sendToServer(new Action(id, action, bloom)); }
    private LiberatedNetwork() {}
}
