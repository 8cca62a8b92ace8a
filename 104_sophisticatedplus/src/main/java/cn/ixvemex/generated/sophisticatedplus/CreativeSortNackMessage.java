/*
 * Tells the client that the server refused a sort plan for a container id, and hands that id, the
 * only payload, to CreativeInventorySorter.onServerRejected.
 */
package cn.ixvemex.generated.sophisticatedplus;

import cn.ixvemex.generated.sophisticatedplus.client.CreativeInventorySorter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务端拒绝创造排序计划后向客户端回传，携带被拒的 containerId。
 *
 * <p>客户端收到后交由 {@link CreativeInventorySorter#onServerRejected} 处理。</p>
 */
public record CreativeSortNackMessage(int containerId) {

	private static final Logger LOGGER = LoggerFactory.getLogger("sophisticated_plus/server-sort");

	public static void encode(CreativeSortNackMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.containerId);
	}

	public static CreativeSortNackMessage decode(FriendlyByteBuf buf) {
		return new CreativeSortNackMessage(buf.m_130242_());
	}

	public static void handle(CreativeSortNackMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> {
			try {
				// The check runs inside the queued task, so only the client side calls the client
				// sorter, and elsewhere the message is simply consumed. Exceptions are logged
				// rather than allowed to leave the task.
				if (FMLEnvironment.dist == Dist.CLIENT) {
					CreativeInventorySorter.onServerRejected(msg.containerId);
				}
			} catch (Throwable throwable) {
				LOGGER.error("处理排序 NACK 时发生异常", throwable);
			}
		});
		ctx.setPacketHandled(true);
	}
}
