/*
 * Carries one ChatCommand across the network and, once received, runs it for the player who sent
 * it. encode and decode must stay mirror images, and handle defers the run to the work queue.
 */
package cn.ixvemex.generated.modid2324chatvilla.net;

import cn.ixvemex.generated.modid2324chatvilla.chat.ChatCommand;
import cn.ixvemex.generated.modid2324chatvilla.event.ChatDeliveryEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class CommandPacket {
  private final ChatCommand command;

  public CommandPacket(ChatCommand command) {
    this.command = command;
  }

  public static void encode(CommandPacket pkt, FriendlyByteBuf buf) {
    // decode reads this back with m_130066_, so both sides must handle the same field in the same
    // way.
    buf.m_130068_(pkt.command);
  }

  public static CommandPacket decode(FriendlyByteBuf buf) {
    return new CommandPacket(buf.m_130066_(ChatCommand.class));
  }

  public static void handle(CommandPacket pkt, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context c = ctx.get();
    c.setPacketHandled(true);
    // The sender is read now, on the network thread, and used later inside the queued lambda.
    ServerPlayer sender = c.getSender();
    // Forge runs enqueued work on the main game thread, so executeCommand is not called from the
    // network thread.
    c.enqueueWork(() -> {
      // Ignore packets from players that are gone or without a command
      if (sender == null || sender.m_213877_() || pkt.command == null) return;
      ChatDeliveryEvents.executeCommand(sender, pkt.command);
    });
  }
}
