/*
 * Sends a player's talent state from server to client in compact form. send reads a Snapshot and
 * packs selected and unlocked elements into int bitmasks by ordinal, FIRE at bit 0 and SOUND at
 * bit 10. It also copies the lesser-grade investment array. On the client, the handler hands the
 * decoded payload to ClientElementTalentState.update on the main thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record ElementTalentSyncPayload(boolean chosen, int selectedMask, int unlockedMask, int[] invested) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ElementTalentSyncPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "element_talent_sync"));
    /**
     * The investment array is written with a length prefix. Decoding caps that length at the
     * number of element types.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ElementTalentSyncPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> { buf.writeBoolean(p.chosen); buf.writeVarInt(p.selectedMask); buf.writeVarInt(p.unlockedMask); buf.writeVarInt(p.invested.length); for (int c:p.invested) buf.writeVarInt(c); }, buf -> { boolean ok=buf.readBoolean(); int s=buf.readVarInt(), u=buf.readVarInt(); int len=Math.min(ElementType.values().length, buf.readVarInt()); int[] inv=new int[len]; for(int i=0;i<len;i++)inv[i]=buf.readVarInt(); return new ElementTalentSyncPayload(ok,s,u,inv); });
    public static void register(RegisterPayloadHandlersEvent event){event.registrar("1").playToClient(TYPE,STREAM_CODEC,(p,c)->c.enqueueWork(()->ClientElementTalentState.update(p)));}
    /**
     * Masks are built bit by bit. For example, FIRE and ICE selected gives 1|4 = 5, and the
     * highest ordinal, 10, fits easily in an int.
     */
    public static void send(ServerPlayer player){ElementTalentData.Snapshot s=ElementTalentData.get(player); int selected=0,unlocked=0; for(ElementType e:ElementType.values()){if(s.isSelected(e))selected|=1<<e.ordinal(); if(s.isUnlocked(e))unlocked|=1<<e.ordinal();} PacketDistributor.sendToPlayer(player,new ElementTalentSyncPayload(s.chosen(),selected,unlocked,s.investedFragments().clone()));}
    @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
}
