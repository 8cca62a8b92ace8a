/*
 * Client-bound packet with a block position and a list of spirit tags, which its handler passes to
 * PlacedSpiritRenderer on the client main thread.
 */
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
    buffer.m_130064_(message.pos);
    // The list is wrapped in a CompoundTag under the key "Spirits" so it goes out as one compound,
    // and decode reads back that same key.
    CompoundTag root = new CompoundTag(); root.m_128365_("Spirits", message.spirits);
    buffer.m_130079_(root);
  }

  public static PlacedSpiritsPacket decode(FriendlyByteBuf buffer) {
    BlockPos pos = buffer.m_130135_();
    CompoundTag root = buffer.m_130260_();
    // When the compound read back is null, an empty ListTag is used, so receive never gets a null
    // list.
    return new PlacedSpiritsPacket(pos, root == null ? new ListTag() : root.m_128437_("Spirits", 10));
  }

  public static void handle(PlacedSpiritsPacket message, Supplier<NetworkEvent.Context> context) {
    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PlacedSpiritRenderer.receive(message)));
    context.get().setPacketHandled(true);
  }
}
