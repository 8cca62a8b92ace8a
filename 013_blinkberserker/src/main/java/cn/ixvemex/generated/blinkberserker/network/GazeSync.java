/*
 * Carries gaze-blade skill inputs from the client to the server, and carries skill cooldown state
 * back to the client for the HUD, on a separate channel at protocol version "2". There are four
 * request messages: blink, strike, volley and steer. Where relevant they carry the player's
 * forward and strafe input, and their server handlers run on the main thread and pass the sending
 * player to the matching GazeSkillEvents method. sendSkillState packs eleven var-int fields into a
 * SkillState for one player, turning volleyActive into 1 or 0 and fixing placeMax at 6; the client
 * then hands it to GazeSkillHud. init must run on both sides before any send.
 */
package cn.ixvemex.generated.blinkberserker.network;

import cn.ixvemex.generated.blinkberserker.client.GazeSkillHud;
import cn.ixvemex.generated.blinkberserker.entity.GazeSkillEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GazeSync {
    /**
     * Both sides must report version "2" on this channel. This check is independent of the
     * copy_mark channel's version.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "gaze_blade"), () -> "2", v -> "2".equals(v), v -> "2".equals(v));

    private GazeSync() {}

    public static void init() {
        CHANNEL.registerMessage(0, BlinkReq.class, BlinkReq::encode, BlinkReq::decode, (msg, ctx) -> {
            // getSender is null when the packet did not come from a connected player, for example
            // when it is received on a client. In that case the skill call is skipped.
            var context = ctx.get(); context.enqueueWork(() -> { var sp = context.getSender(); if (sp != null) GazeSkillEvents.onBlink(sp, msg.longRange(), msg.forward(), msg.strafe()); }); context.setPacketHandled(true); });
        CHANNEL.registerMessage(1, StrikeReq.class, StrikeReq::encode, StrikeReq::decode, (msg, ctx) -> {
            var context = ctx.get(); context.enqueueWork(() -> { var sp = context.getSender(); if (sp != null) GazeSkillEvents.onStrike(sp, msg.targetId(), msg.forward(), msg.strafe()); }); context.setPacketHandled(true); });
        // VolleyReq has no fields, so the encoder writes nothing and the decoder just builds a new
        // empty instance.
        CHANNEL.registerMessage(2, VolleyReq.class, (m, b) -> {}, b -> new VolleyReq(), (msg, ctx) -> {
            var context = ctx.get(); context.enqueueWork(() -> { var sp = context.getSender(); if (sp != null) GazeSkillEvents.onVolley(sp); }); context.setPacketHandled(true); });
        CHANNEL.registerMessage(3, SteerReq.class, SteerReq::encode, SteerReq::decode, (msg, ctx) -> {
            var context = ctx.get(); context.enqueueWork(() -> { var sp = context.getSender(); if (sp != null) GazeSkillEvents.onSteer(sp, msg.forward(), msg.strafe()); }); context.setPacketHandled(true); });
        // Discriminator 4 is the only server-to-client message on this channel. DistExecutor keeps
        // GazeSkillHud from loading on a dedicated server.
        CHANNEL.registerMessage(4, SkillState.class, SkillState::encode, SkillState::decode, (msg, ctx) -> {
            var context = ctx.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GazeSkillHud.apply(msg))); context.setPacketHandled(true); });
    }

    // ================= C2S（朝向随包带）=================
    public static void sendBlink(boolean longRange, float forward, float strafe) { CHANNEL.sendToServer(new BlinkReq(longRange, forward, strafe)); }
    /**
     * The target is sent as an int entity id, not a UUID.
     */
    public static void sendStrike(int targetId, float forward, float strafe) { CHANNEL.sendToServer(new StrikeReq(targetId, forward, strafe)); }
    public static void sendVolley() { CHANNEL.sendToServer(new VolleyReq()); }
    public static void sendSteer(float forward, float strafe) { CHANNEL.sendToServer(new SteerReq(forward, strafe)); }

    /** S2C HUD 同步入口。 */
    public static void sendSkillState(ServerPlayer sp, int blinkCd, int blinkMax, int placeCd,
                                      int strikeCd, int strikeMax, int volleyCd, int volleyMax,
                                      int strikesLeft, boolean volleyActive, int phantoms) {
        // placeMax 固定为 6。
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new SkillState(blinkCd, blinkMax, placeCd, 6, strikeCd, strikeMax,
                        volleyCd, volleyMax, strikesLeft, volleyActive ? 1 : 0, phantoms));
    }

    // ================= 消息 =================
    record BlinkReq(boolean longRange, float forward, float strafe) {
        /**
         * The field order must match decode: a boolean byte, then two 4-byte floats, nine bytes in
         * all.
         */
        static void encode(BlinkReq m, FriendlyByteBuf b) { b.writeBoolean(m.longRange); b.writeFloat(m.forward); b.writeFloat(m.strafe); }
        static BlinkReq decode(FriendlyByteBuf b) { return new BlinkReq(b.readBoolean(), b.readFloat(), b.readFloat()); }
    }

    record StrikeReq(int targetId, float forward, float strafe) {
        /**
         * targetId is written as a var-int, so small ids take fewer bytes than the fixed-size
         * floats that follow it.
         */
        static void encode(StrikeReq m, FriendlyByteBuf b) { b.m_130130_(m.targetId); b.writeFloat(m.forward); b.writeFloat(m.strafe); }
        static StrikeReq decode(FriendlyByteBuf b) { return new StrikeReq(b.m_130242_(), b.readFloat(), b.readFloat()); }
    }

    record VolleyReq() {}

    record SteerReq(float forward, float strafe) {
        /**
         * Two floats, eight bytes, read back in the same order.
         */
        static void encode(SteerReq m, FriendlyByteBuf b) { b.writeFloat(m.forward); b.writeFloat(m.strafe); }
        static SteerReq decode(FriendlyByteBuf b) { return new SteerReq(b.readFloat(), b.readFloat()); }
    }

    /**
     * Every field is an int, volleyActive included, so encode and decode can treat all eleven
     * alike; volleyActive holds 1 for true and 0 for false.
     */
    public record SkillState(int blinkCd, int blinkMax, int placeCd, int placeMax,
                             int strikeCd, int strikeMax, int volleyCd, int volleyMax,
                             int strikesLeft, int volleyActive, int phantoms) {
        /**
         * Writes the eleven fields as var-ints in declaration order. A new field must go in the
         * same position in both encode and decode, or every later value shifts.
         */
        static void encode(SkillState m, FriendlyByteBuf b) {
            b.m_130130_(m.blinkCd); b.m_130130_(m.blinkMax); b.m_130130_(m.placeCd); b.m_130130_(m.placeMax);
            b.m_130130_(m.strikeCd); b.m_130130_(m.strikeMax); b.m_130130_(m.volleyCd); b.m_130130_(m.volleyMax);
            b.m_130130_(m.strikesLeft); b.m_130130_(m.volleyActive); b.m_130130_(m.phantoms);
        }
        static SkillState decode(FriendlyByteBuf b) {
            return new SkillState(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(),
                    b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(),
                    b.m_130242_(), b.m_130242_(), b.m_130242_());
        }
    }
}
