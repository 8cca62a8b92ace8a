package cn.ixvemex.generated.seobj28seseseses.net;

import cn.ixvemex.generated.seobj28seseseses.client.CabinetBackRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SpiritVisualPacket(UUID player, ItemStack cabinet, boolean open, boolean worn) {
  public static void encode(SpiritVisualPacket message, FriendlyByteBuf buffer) {
    buffer.writeUUID(message.player); buffer.writeItem(message.cabinet);
    buffer.writeBoolean(message.open); buffer.writeBoolean(message.worn);
  }

  public static SpiritVisualPacket decode(FriendlyByteBuf buffer) {
    return new SpiritVisualPacket(buffer.readUUID(), buffer.readItem(), buffer.readBoolean(), buffer.readBoolean());
  }

  public static void handle(SpiritVisualPacket message, Supplier<NetworkEvent.Context> context) {
    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CabinetBackRenderer.receive(message)));
    context.get().setPacketHandled(true);
  }
}
