/*
 * Sends a server snapshot of one player's spell state to that player's client. send() gathers
 * values from SpellData, SpellCasting and the per-element spell classes into the record. The codec
 * writes the progress array and slot names with length prefixes, strings capped at 32 characters,
 * then every scalar in record order; the decoder must read in that same order. Received payloads
 * are passed to ClientSpellState on the client's main thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpellSyncPayload(int[] progress, String learningSpell, String[] slots, int selectedSlot,
                               String castingSpell, int castTicksRemaining, int castTicksTotal,
                               int selectedCooldownTicks, boolean targeting, boolean targetSelected,
                               int barrierTicks, int barrierCount, int blazingSunCharge, int blazingSunTicks,
                               int dragonBeamTicks, int subzeroLayers, int subzeroTicks,
                               int tempestExtras, int tempestTicks, int windStacks,
                               int meteorRocks, int meteorTicks, int tideTicks, int senseTicks,
                               int bankaiTicks, int swordRiftTicks, int lightCharge, int soulChordExtras) implements CustomPacketPayload {
    public static final Type<SpellSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana","spell_sync"));
    /**
     * Field order here is the wire format; adding or reordering a component means changing writer
     * and reader together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,SpellSyncPayload> STREAM_CODEC = StreamCodec.of((buf,payload)->{
        buf.writeVarInt(payload.progress.length); for(int value:payload.progress)buf.writeVarInt(value); buf.writeUtf(payload.learningSpell,32);
        // Null slots travel as empty strings, so the client never receives null entries.
        buf.writeVarInt(payload.slots.length); for(String slot:payload.slots)buf.writeUtf(slot==null?"":slot,32);
        buf.writeVarInt(payload.selectedSlot);
        buf.writeUtf(payload.castingSpell,32); buf.writeVarInt(payload.castTicksRemaining); buf.writeVarInt(payload.castTicksTotal);
        buf.writeVarInt(payload.selectedCooldownTicks); buf.writeBoolean(payload.targeting); buf.writeBoolean(payload.targetSelected);
        buf.writeVarInt(payload.barrierTicks); buf.writeVarInt(payload.barrierCount); buf.writeVarInt(payload.blazingSunCharge); buf.writeVarInt(payload.blazingSunTicks); buf.writeVarInt(payload.dragonBeamTicks); buf.writeVarInt(payload.subzeroLayers); buf.writeVarInt(payload.subzeroTicks); buf.writeVarInt(payload.tempestExtras); buf.writeVarInt(payload.tempestTicks); buf.writeVarInt(payload.windStacks); buf.writeVarInt(payload.meteorRocks); buf.writeVarInt(payload.meteorTicks); buf.writeVarInt(payload.tideTicks); buf.writeVarInt(payload.senseTicks); buf.writeVarInt(payload.bankaiTicks); buf.writeVarInt(payload.swordRiftTicks); buf.writeVarInt(payload.lightCharge); buf.writeVarInt(payload.soulChordExtras);
    },buf->{
        // Lengths outside 0..256 for progress or 0..12 for slots are rejected before any array is
        // allocated.
        int progressLength=buf.readVarInt(); if(progressLength<0||progressLength>256)throw new IllegalArgumentException("Invalid spell progress length: "+progressLength);
        int[] progress=new int[progressLength]; for(int i=0;i<progressLength;i++)progress[i]=buf.readVarInt(); String learning=buf.readUtf(32);
        int slotLength=buf.readVarInt(); if(slotLength<0||slotLength>12)throw new IllegalArgumentException("Invalid spell slot length: "+slotLength); String[] slots=new String[slotLength]; for(int i=0;i<slotLength;i++)slots[i]=buf.readUtf(32);
        // Java evaluates arguments left to right, so these reads consume the scalars in the order
        // they were written.
        return new SpellSyncPayload(progress,learning,slots,buf.readVarInt(),buf.readUtf(32),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readBoolean(),buf.readBoolean(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt(),buf.readVarInt());
    });

    /**
     * enqueueWork defers the state update to the client main thread instead of the network thread.
     */
    public static void register(RegisterPayloadHandlersEvent event){ event.registrar("1").playToClient(TYPE,STREAM_CODEC,(SpellSyncPayload payload,IPayloadContext context)->context.enqueueWork(()->ClientSpellState.update(payload))); }
    /**
     * Arrays are cloned so later server-side edits do not change the payload; the cooldown is 0
     * when no spell is selected.
     */
    public static void send(ServerPlayer player){ var data=SpellData.get(player); var cast=SpellCasting.snapshot(player); var selected=data.selected();
        PacketDistributor.sendToPlayer(player,new SpellSyncPayload(data.progress().clone(),data.learningSpell(),data.slots().clone(),data.selectedSlot(),cast.spellId(),cast.remainingTicks(),cast.totalTicks(),selected==null?0:SpellCasting.cooldownRemaining(player,selected),SpellCasting.isTargeting(player),SpellCasting.hasSelectedTarget(player),NewSpellSystem.barrierFieldTicks(player),NewSpellSystem.barrierFieldCount(player),NewSpellSystem.blazingSunCharge(player),NewSpellSystem.blazingSunTicks(player),NewSpellSystem.dragonBeamTicks(player),NewSpellSystem.domainLayers(player),NewSpellSystem.domainTicks(player),NewSpellSystem.tempestExtras(player),NewSpellSystem.tempestTicks(player),WindSpells.frenzyStacks(player),EarthSpells.meteorRocks(player),EarthSpells.meteorTicks(player),ArcaneSpells.tideTicks(player),ArcaneSpells.senseTicks(player),WoodSpells.bankaiTicks(player),MetalSpells.riftTicks(player),LightSpells.radiantCharge(player),SonicSpells.extras(player)));
    }
    @Override public Type<? extends CustomPacketPayload> type(){ return TYPE; }
}
