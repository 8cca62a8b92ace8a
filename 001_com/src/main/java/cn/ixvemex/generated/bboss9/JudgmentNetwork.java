/*
 * Defines a one-way server-to-client channel whose single message, Frame, carries a dimension id,
 * an entity id, the server game time, an age counter and two positions. register() must run before
 * any send, and is guarded so repeated calls add the message only once. On receipt, the client
 * runs on its main thread whatever consumer was last passed to setClientReceiver; until one is
 * set, frames are silently dropped. send() builds one Frame and delivers it only to players in the
 * same level near the given center.
 */
package cn.ixvemex.generated.bboss9;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class JudgmentNetwork {
    private static final String VERSION = "2";
    /**
     * Both predicates require the exact string "2", so a peer on any other version, or with the
     * channel missing, fails the check.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("eternity", "judgment"), () -> VERSION, VERSION::equals, VERSION::equals);
    private static boolean registered;
    private static Consumer<Frame> clientReceiver = frame -> {};

    private JudgmentNetwork() {
    }

    /**
     * Synchronized so two concurrent first calls cannot both pass the flag check and register
     * discriminator 0 twice.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        CHANNEL.messageBuilder(Frame.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Frame::encode)
                .decoder(Frame::decode)
                .consumerMainThread((frame, context) -> clientReceiver.accept(frame))
                .add();
    }

    public static void setClientReceiver(Consumer<Frame> receiver) {
        clientReceiver = receiver;
    }

    /**
     * Frames go only to players in this level within a squared distance of 25600 of center, a
     * 160-block radius.
     */
    public static void send(ServerLevel level, LivingEntity boss, Vec3 center, Vec3 safe, int age) {
        Frame frame = new Frame(level.m_46472_().m_135782_(), boss.m_19879_(), level.m_46467_(), age, center, safe);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(center) <= 25600.0) {
                CHANNEL.sendTo(frame, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
            }
        }
    }

    public record Frame(ResourceLocation dimension, int entityId, long serverTime, int age, Vec3 center, Vec3 safe) {
        /**
         * Write order must match decode exactly: dimension, entity id, time, age, center, safe.
         */
        public static void encode(Frame frame, FriendlyByteBuf buffer) {
            buffer.m_130085_(frame.dimension);
            buffer.m_130130_(frame.entityId);
            buffer.writeLong(frame.serverTime);
            buffer.m_130130_(frame.age);
            vector(buffer, frame.center);
            vector(buffer, frame.safe);
        }

        public static Frame decode(FriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so the first vector(buffer)
            // reads center and the second reads safe.
            return new Frame(buffer.m_130281_(), buffer.m_130242_(), buffer.readLong(), buffer.m_130242_(), vector(buffer), vector(buffer));
        }

        /**
         * Three doubles, x then y then z, 24 bytes per vector.
         */
        private static void vector(FriendlyByteBuf buffer, Vec3 vector) {
            buffer.writeDouble(vector.f_82479_);
            buffer.writeDouble(vector.f_82480_);
            buffer.writeDouble(vector.f_82481_);
        }

        private static Vec3 vector(FriendlyByteBuf buffer) {
            return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }
    }
}
