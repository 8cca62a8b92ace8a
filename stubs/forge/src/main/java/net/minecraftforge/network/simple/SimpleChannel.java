// Stand-in for Forge's SimpleChannel: a mod's channel of messages. A message sent to the player the
// client plays as is encoded, decoded and handled on the client at once.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        messages.put(messageType, new Message<>(encoder, decoder, messageConsumer));
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft minecraft = Minecraft.getInstance();
        Message<M> type = (Message<M>) messages.get(message.getClass());
        if (minecraft.player != null && minecraft.player.getUUID().equals(target.player().getUUID())) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            type.encoder().accept(message, buf);
            NetworkEvent.Context context = new NetworkEvent.Context();
            type.handler().accept(type.decoder().apply(buf), () -> context);
        }
    }

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
