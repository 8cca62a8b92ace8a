package cn.ixvemex.generated.seobj28seseseses.net;

import cn.ixvemex.generated.seobj28seseseses.client.PlacedSpiritRenderer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PlacedSpiritsPacket(BlockPos pos, ListTag spirits) {
  public static void encode(PlacedSpiritsPacket message, FriendlyByteBuf buffer) {
    buffer.writeBlockPos(message.pos);
    CompoundTag root = new CompoundTag(); root.put("Spirits", message.spirits);
    buffer.writeNbt(root);
  }

  public static PlacedSpiritsPacket decode(FriendlyByteBuf buffer) {
    BlockPos pos = buffer.readBlockPos();
    CompoundTag root = buffer.readNbt();
    return new PlacedSpiritsPacket(pos, root == null ? new ListTag() : root.getList("Spirits", 10));
  }

  public static void handle(PlacedSpiritsPacket message, Supplier<NetworkEvent.Context> context) {
    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PlacedSpiritRenderer.receive(message)));
    context.get().setPacketHandled(true);
  }
}
