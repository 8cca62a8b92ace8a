/*
 * Sends three HUD values from server to client: a countdown in ticks, a pressure level, and the
 * number of ticks that level lasts. The handler queues the update and runs it only on the client
 * dist, where RegulusClientEvents.setHud stores the values for drawing.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class HeartHudMessage {
    private final int ticks;
    private final int pressure;
    private final int pressureTicks;

    /**
     * Countdown-only form; the pressure level and its ticks are sent as zero.
     */
    public HeartHudMessage(int ticks) {
        this(ticks, 0, 0);
    }

    public HeartHudMessage(int ticks, int pressure, int pressureTicks) {
        this.ticks = ticks;
        this.pressure = pressure;
        this.pressureTicks = pressureTicks;
    }

    public HeartHudMessage(FriendlyByteBuf buffer) {
        this.ticks = buffer.m_130242_();
        this.pressure = buffer.readByte();
        this.pressureTicks = buffer.m_130242_();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(this.ticks);
        // Pressure goes out as one byte and is read back with readByte, so only -128..127 survive
        // the trip. setHud then clamps any negative value to 0.
        buffer.writeByte(this.pressure);
        buffer.m_130130_(this.pressureTicks);
    }

    public static HeartHudMessage decode(FriendlyByteBuf buffer) {
        return new HeartHudMessage(buffer);
    }

    public static void handle(HeartHudMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RegulusClientEvents.setHud(message.ticks, message.pressure, message.pressureTicks)));
        context.setPacketHandled(true);
    }
}
