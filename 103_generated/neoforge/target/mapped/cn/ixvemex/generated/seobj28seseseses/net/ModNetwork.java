package cn.ixvemex.generated.seobj28seseseses.net;

import cn.ixvemex.generated.seobj28seseseses.client.ClientGui;
import cn.ixvemex.generated.seobj28seseseses.logic.CabinetLogic;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    private static final String PROTOCOL = "7";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("slashblade_casket", "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    private ModNetwork() {}

    public static void init() {
        int id = 0;
        CHANNEL.messageBuilder(MsgOpenCabinet.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MsgOpenCabinet::encode).decoder(MsgOpenCabinet::decode)
                .consumerMainThread(MsgOpenCabinet::handle).add();
        CHANNEL.messageBuilder(MsgStore.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgStore::encode).decoder(MsgStore::decode)
                .consumerMainThread(MsgStore::handle).add();
        CHANNEL.messageBuilder(MsgRetrieve.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgRetrieve::encode).decoder(MsgRetrieve::decode)
                .consumerMainThread(MsgRetrieve::handle).add();
        CHANNEL.messageBuilder(MsgUpgrade.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgUpgrade::encode).decoder(MsgUpgrade::decode)
                .consumerMainThread(MsgUpgrade::handle).add();
        CHANNEL.messageBuilder(MsgQuickSwap.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgQuickSwap::encode).decoder(MsgQuickSwap::decode)
                .consumerMainThread(MsgQuickSwap::handle).add();
        CHANNEL.messageBuilder(MsgOpenPlaced.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MsgOpenPlaced::encode).decoder(MsgOpenPlaced::decode)
                .consumerMainThread(MsgOpenPlaced::handle).add();
        CHANNEL.messageBuilder(MsgPlacedStore.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgPlacedStore::encode).decoder(MsgPlacedStore::decode)
                .consumerMainThread(MsgPlacedStore::handle).add();
        CHANNEL.messageBuilder(MsgPlacedRetrieve.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgPlacedRetrieve::encode).decoder(MsgPlacedRetrieve::decode)
                .consumerMainThread(MsgPlacedRetrieve::handle).add();
        CHANNEL.messageBuilder(MsgPlacedUpgrade.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgPlacedUpgrade::encode).decoder(MsgPlacedUpgrade::decode)
                .consumerMainThread(MsgPlacedUpgrade::handle).add();
        CHANNEL.messageBuilder(PlacedSpiritsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PlacedSpiritsPacket::encode).decoder(PlacedSpiritsPacket::decode)
                .consumerMainThread(PlacedSpiritsPacket::handle).add();
        CHANNEL.messageBuilder(SummonedBladesPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SummonedBladesPacket::encode).decoder(SummonedBladesPacket::decode)
                .consumerMainThread(SummonedBladesPacket::handle).add();
        CHANNEL.messageBuilder(SummonedBladesPacket.Mode.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SummonedBladesPacket.Mode::encode).decoder(SummonedBladesPacket.Mode::decode)
                .consumerMainThread(SummonedBladesPacket.Mode::handle).add();
        CHANNEL.messageBuilder(MsgInjectHeart.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MsgInjectHeart::encode).decoder(MsgInjectHeart::decode)
                .consumerMainThread(MsgInjectHeart::handle).add();
        CHANNEL.messageBuilder(SpiritVisualPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SpiritVisualPacket::encode).decoder(SpiritVisualPacket::decode)
                .consumerMainThread(SpiritVisualPacket::handle).add();
    }

    public static final class MsgOpenCabinet {
        public final int slot;
        public MsgOpenCabinet(int slot) { this.slot = slot; }
        static void encode(MsgOpenCabinet m, FriendlyByteBuf buf) { buf.writeInt(m.slot); }
        static MsgOpenCabinet decode(FriendlyByteBuf buf) { return new MsgOpenCabinet(buf.readInt()); }
        static void handle(MsgOpenCabinet m, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientGui.open(m.slot)));
        }
    }

    public static final class MsgOpenPlaced {
        public final BlockPos pos;
        public MsgOpenPlaced(BlockPos pos) { this.pos = pos.immutable(); }
        static void encode(MsgOpenPlaced message, FriendlyByteBuf buf) { buf.writeBlockPos(message.pos); }
        static MsgOpenPlaced decode(FriendlyByteBuf buf) { return new MsgOpenPlaced(buf.readBlockPos()); }
        static void handle(MsgOpenPlaced message, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get(); ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientGui.openPlaced(message.pos)));
        }
    }

    public static final class MsgPlacedStore {
        public final BlockPos pos;
        public final int index;
        public final int sourceSlot;
        public MsgPlacedStore(BlockPos pos, int index, int sourceSlot) {
            this.pos = pos.immutable();
            this.index = index;
            this.sourceSlot = sourceSlot;
        }
        static void encode(MsgPlacedStore message, FriendlyByteBuf buf) {
            buf.writeBlockPos(message.pos);
            buf.writeInt(message.index);
            buf.writeInt(message.sourceSlot);
        }
        static MsgPlacedStore decode(FriendlyByteBuf buf) {
            return new MsgPlacedStore(buf.readBlockPos(), buf.readInt(), buf.readInt());
        }
        static void handle(MsgPlacedStore message, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get(); ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player != null) CabinetLogic.storePlaced(player, message.pos, message.index, message.sourceSlot);
            });
        }
    }

    public static final class MsgPlacedRetrieve {
        public final BlockPos pos;
        public final int index;
        public MsgPlacedRetrieve(BlockPos pos, int index) {
            this.pos = pos.immutable();
            this.index = index;
        }
        static void encode(MsgPlacedRetrieve message, FriendlyByteBuf buf) {
            buf.writeBlockPos(message.pos);
            buf.writeInt(message.index);
        }
        static MsgPlacedRetrieve decode(FriendlyByteBuf buf) {
            return new MsgPlacedRetrieve(buf.readBlockPos(), buf.readInt());
        }
        static void handle(MsgPlacedRetrieve message, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get(); ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player != null) CabinetLogic.retrievePlaced(player, message.pos, message.index);
            });
        }
    }

    public static final class MsgPlacedUpgrade {
        public final BlockPos pos;
        public MsgPlacedUpgrade(BlockPos pos) { this.pos = pos.immutable(); }
        static void encode(MsgPlacedUpgrade message, FriendlyByteBuf buf) { buf.writeBlockPos(message.pos); }
        static MsgPlacedUpgrade decode(FriendlyByteBuf buf) { return new MsgPlacedUpgrade(buf.readBlockPos()); }
        static void handle(MsgPlacedUpgrade message, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get(); ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player != null) CabinetLogic.upgradePlaced(player, message.pos);
            });
        }
    }

    public static final class MsgStore {
        public final int cabSlot; public final int index; public final int sourceSlot;
        public MsgStore(int cabSlot, int index, int sourceSlot) { this.cabSlot = cabSlot; this.index = index; this.sourceSlot = sourceSlot; }
        static void encode(MsgStore m, FriendlyByteBuf buf) { buf.writeInt(m.cabSlot); buf.writeInt(m.index); buf.writeInt(m.sourceSlot); }
        static MsgStore decode(FriendlyByteBuf buf) { return new MsgStore(buf.readInt(), buf.readInt(), buf.readInt()); }
        static void handle(MsgStore m, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer sp = ctx.getSender();
                if (sp != null) CabinetLogic.store(sp, m.cabSlot, m.index, m.sourceSlot);
            });
        }
    }

    public static final class MsgRetrieve {
        public final int cabSlot; public final int index;
        public MsgRetrieve(int cabSlot, int index) { this.cabSlot = cabSlot; this.index = index; }
        static void encode(MsgRetrieve m, FriendlyByteBuf buf) { buf.writeInt(m.cabSlot); buf.writeInt(m.index); }
        static MsgRetrieve decode(FriendlyByteBuf buf) { return new MsgRetrieve(buf.readInt(), buf.readInt()); }
        static void handle(MsgRetrieve m, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer sp = ctx.getSender();
                if (sp != null) CabinetLogic.retrieve(sp, m.cabSlot, m.index);
            });
        }
    }

    public static final class MsgQuickSwap {
        public final int cabinetSlot; public final int bladeIndex;
        public MsgQuickSwap(int cabinetSlot, int bladeIndex) { this.cabinetSlot = cabinetSlot; this.bladeIndex = bladeIndex; }
        static void encode(MsgQuickSwap message, FriendlyByteBuf buf) { buf.writeInt(message.cabinetSlot); buf.writeInt(message.bladeIndex); }
        static MsgQuickSwap decode(FriendlyByteBuf buf) { return new MsgQuickSwap(buf.readInt(), buf.readInt()); }
        static void handle(MsgQuickSwap message, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get(); ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player != null) CabinetLogic.quickSwap(player, message.cabinetSlot, message.bladeIndex);
            });
        }
    }

    public static final class MsgUpgrade {
        public final int cabSlot;
        public MsgUpgrade(int cabSlot) { this.cabSlot = cabSlot; }
        static void encode(MsgUpgrade m, FriendlyByteBuf buf) { buf.writeInt(m.cabSlot); }
        static MsgUpgrade decode(FriendlyByteBuf buf) { return new MsgUpgrade(buf.readInt()); }
        static void handle(MsgUpgrade m, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> {
                ServerPlayer sp = ctx.getSender();
                if (sp != null) CabinetLogic.upgrade(sp, m.cabSlot);
            });
        }
    }

    public record MsgInjectHeart(int cabinetSlot, BlockPos pos, int index) {
        static void encode(MsgInjectHeart message, FriendlyByteBuf buf) {
            buf.writeInt(message.cabinetSlot); buf.writeBoolean(message.pos != null);
            if (message.pos != null) buf.writeBlockPos(message.pos); buf.writeInt(message.index);
        }
        static MsgInjectHeart decode(FriendlyByteBuf buf) {
            int slot = buf.readInt(); BlockPos pos = buf.readBoolean() ? buf.readBlockPos() : null; return new MsgInjectHeart(slot, pos, buf.readInt());
        }
        static void handle(MsgInjectHeart message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context c = supplier.get(); c.setPacketHandled(true); ServerPlayer p = c.getSender();
            if (p != null) CabinetLogic.injectHeart(p, message.cabinetSlot, message.pos, message.index);
        }
    }
}
