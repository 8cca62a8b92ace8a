/*
 * Sends impact notices from server to clients over a versioned channel. setup registers Hit as a
 * client-bound message during common setup; send broadcasts one to every player tracking the
 * target and to the target itself; receive hands it to ScarRiftVisuals on the client's main
 * thread.
 */
package cn.ixvemex.generated.eternity;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ScarRiftNetwork {
    /**
     * Both sides advertise and accept only the version string 2.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(GeneratedMod.MOD_ID, "scar_rift"), () -> "2", "2"::equals, "2"::equals);
    private ScarRiftNetwork() {}
    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) { CHANNEL.registerMessage(0, Hit.class, Hit::encode, Hit::decode, ScarRiftNetwork::receive, Optional.of(NetworkDirection.PLAY_TO_CLIENT)); }
    /**
     * The y value is raised by 0.55 times the value also sent as height, and each call draws a
     * fresh seed from the level.
     */
    static void send(ServerLevel level, LivingEntity target, int kind) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), new Hit(target.m_19879_(), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), target.m_20205_(), target.m_20206_(), level.f_46441_.m_188502_(), kind)); }
    /**
     * The work is queued instead of run on the network thread, and DistExecutor runs the visuals
     * call only on the client.
     */
    private static void receive(Hit packet, Supplier<NetworkEvent.Context> supplier) { var context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ScarRiftVisuals.accept(packet))); context.setPacketHandled(true); }
    record Hit(int entityId, double x, double y, double z, float width, float height, int seed, int kind) {
        /**
         * decode must read the fields in this exact order with matching methods, or every later
         * field shifts.
         */
        void encode(FriendlyByteBuf b) { b.m_130130_(entityId); b.writeDouble(x); b.writeDouble(y); b.writeDouble(z); b.writeFloat(width); b.writeFloat(height); b.writeInt(seed); b.m_130130_(kind); }
        static Hit decode(FriendlyByteBuf b) { return new Hit(b.m_130242_(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat(), b.readInt(), b.m_130242_()); }
    }
}
