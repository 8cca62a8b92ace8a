package cn.ixvemex.generated.seobj28seseseses.net;

import cn.ixvemex.generated.seobj28seseseses.client.SummonedBladeRenderer;
import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeCombat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SummonedBladesPacket(
    UUID owner,
    BlockPos placed,
    long time,
    List<BladeView> blades
) {

    public static final int AUTO_SLOT = -3;

    public record BladeView(
            int slot,
            ItemStack blade,
            Vec3 position,
            float yaw,
            int phase
    ) {
    }

    public static void encode(SummonedBladesPacket p, FriendlyByteBuf b) {
        b.writeUUID(p.owner);
        b.writeBoolean(p.placed != null);
        if (p.placed != null) {
            b.writeBlockPos(p.placed);
        }
        b.writeLong(p.time);
        b.writeVarInt(p.blades.size());
        for (BladeView view : p.blades) {
            b.writeByte(view.slot);
            b.writeItem(view.blade);
            b.writeDouble(view.position.x);
            b.writeDouble(view.position.y);
            b.writeDouble(view.position.z);
            b.writeFloat(view.yaw);
            b.writeByte(view.phase);
        }
    }

    public static SummonedBladesPacket decode(FriendlyByteBuf b) {
        UUID owner = b.readUUID();
        BlockPos pos = b.readBoolean() ? b.readBlockPos() : null;
        long time = b.readLong();
        int count = b.readVarInt();

        if (count < 0 || count > 8) {
            throw new IllegalArgumentException("召剑同步数量越界");
        }

        List<BladeView> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int slot = b.readUnsignedByte();
            ItemStack blade = b.readItem();
            Vec3 position = new Vec3(
                    b.readDouble(), b.readDouble(), b.readDouble()
            );
            float yaw = b.readFloat();
            int phase = b.readUnsignedByte();

            if (slot > 7 || phase > 2
                    || !Double.isFinite(position.x)
                    || !Double.isFinite(position.y)
                    || !Double.isFinite(position.z)
                    || !Float.isFinite(yaw)) {
                throw new IllegalArgumentException("召剑同步数据无效");
            }

            views.add(new BladeView(slot, blade, position, yaw, phase));
        }

        return new SummonedBladesPacket(owner, pos, time, views);
    }

    public static void handle(
            SummonedBladesPacket p,
            Supplier<NetworkEvent.Context> c
    ) {
        c.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> SummonedBladeRenderer.receive(p)
                )
        );
        c.get().setPacketHandled(true);
    }

    public record Mode(int slot, BlockPos placed) {

    public static void encode(Mode p, FriendlyByteBuf b) {
        b.writeInt(p.slot);

        b.writeBoolean(p.placed != null);
        if (p.placed != null) {
            b.writeBlockPos(p.placed);
        }
    }

    public static Mode decode(FriendlyByteBuf b) {
        return new Mode(
                b.readInt(),
                b.readBoolean() ? b.readBlockPos() : null
        );
    }

    public static void handle(
            Mode p,
            Supplier<NetworkEvent.Context> c
    ) {
        NetworkEvent.Context ctx = c.get();

        ctx.enqueueWork(() -> {
            if (ctx.getSender() != null) {
                SummonedBladeCombat.mode(
                        ctx.getSender(),
                        p.slot,
                        p.placed
                );
            }
        });

        ctx.setPacketHandled(true);
    }
}
}
