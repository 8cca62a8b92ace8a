/*
 * Carries a planned slot layout for a storage menu from client to server and replays it there. The
 * message is written as a container id, an entry count and four numbers per entry, and decode
 * turns an out-of-range count into an empty plan. On the server, handle checks that the player's
 * open menu has the same id and extends StorageContainerMenuBase. It then reaches the inventory
 * handler by reflection, merges the handler's no-sort slots with the menu's, and calls
 * ServerInventorySorter.applyPlan while APPLYING_PLAN is set. A mismatch, a refusal or any
 * exception sends a CreativeSortNackMessage with the same id back to the player.
 */
package cn.ixvemex.generated.sophisticatedplus;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创造栏"排序"得出的背包内目标布局，由客户端发往服务端。
 *
 * <p>服务端校验当前容器后，通过 {@link ServerInventorySorter#applyPlan} 重放该计划；
 * 容器错位、不是存储容器或计划被拒绝时，通过 {@link CreativeSortNackMessage} 回传 containerId。</p>
 *
 * <p>线格式：{@code containerId}、条目数（最多 {@link #MAX_PLAN_ENTRIES} 条）与每条 4 个 varint。</p>
 */
public record CreativeSortMessage(int containerId, List<int[]> plan) {

	private static final Logger LOGGER = LoggerFactory.getLogger("sophisticated_plus/server-sort");

	/** 单次请求条目数上限。 */
	public static final int MAX_PLAN_ENTRIES = 4096;
	/** 单件计数硬上限。 */
	private static final int MAX_COUNT = 1 << 20;
	/** 正在应用排序计划的标记，由本类在重放期间开关。 */
	public static final ThreadLocal<Boolean> APPLYING_PLAN = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/** 计算该消息编码后字节数。 */
	public static int encodedSize(CreativeSortMessage msg) {
		// Encodes into a temporary heap buffer and returns its length. With containerId 3 and one
		// entry of four values below 128, that is six one-byte varints, so the result is 6. The
		// finally releases the buffer even if encode throws.
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		try {
			encode(msg, buf);
			return buf.readableBytes();
		} finally {
			buf.release();
		}
	}

	public static void encode(CreativeSortMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.containerId);
		List<int[]> plan = msg.plan;
		// The count and the loop use the same clamp, so a 5000-entry plan sends its first 4096
		// entries under a count of 4096. Each entry needs at least four ints, or e[3] throws.
		buf.m_130130_(Math.min(plan.size(), MAX_PLAN_ENTRIES));
		for (int i = 0; i < Math.min(plan.size(), MAX_PLAN_ENTRIES); i++) {
			int[] e = plan.get(i);
			buf.m_130130_(e[0]);
			buf.m_130130_(e[1]);
			buf.m_130130_(e[2]);
			buf.m_130130_(e[3]);
		}
	}

	public static CreativeSortMessage decode(FriendlyByteBuf buf) {
		int containerId = buf.m_130242_();
		int n = buf.m_130242_();
		// The count is checked before the list is allocated, so a negative or huge count cannot
		// size the allocation below.
		if (n < 0 || n > MAX_PLAN_ENTRIES) return new CreativeSortMessage(containerId, List.of()); // 越限按空计划处理
		List<int[]> plan = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			plan.add(new int[] { buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_() });
		}
		return new CreativeSortMessage(containerId, plan);
	}

	public static void handle(CreativeSortMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> {
			ServerPlayer player = ctx.getSender();
			try {
				if (player == null) return;
				// A client that closed or switched menus after sending gets a NACK, and its plan
				// is not applied to a different container.
				if (player.f_36096_ == null || player.f_36096_.f_38840_ != msg.containerId) {
					LOGGER.warn("排序包被丢弃：containerId 不匹配（包={}, 当前={}）", msg.containerId,
							player.f_36096_ == null ? -1 : player.f_36096_.f_38840_);
					// container 错位也回 NACK
					GeneratedMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CreativeSortNackMessage(msg.containerId));
					return;
				}
				if (!isStorageContainerMenu(player.f_36096_.getClass())) {
					LOGGER.warn("排序包被丢弃：当前容器不是 StorageContainerMenuBase 子类：{}", player.f_36096_.getClass().getName());
					GeneratedMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CreativeSortNackMessage(msg.containerId));
					return;
				}

				// The field is searched up the class hierarchy. If it is absent,
				// NoSuchFieldException goes to the outer catch, which logs and sends a NACK.
				Object storageWrapper = getField(player.f_36096_, "storageWrapper");
				Object inventoryHandler = storageWrapper.getClass().getMethod("getInventoryHandler")
						.invoke(storageWrapper);
				if (inventoryHandler == null) {
					GeneratedMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CreativeSortNackMessage(msg.containerId));
					return;
				}

				// 屏蔽槽集合
				Set<Integer> noSort = new HashSet<>((Set<Integer>) inventoryHandler.getClass()
						.getMethod("getNoSortSlots").invoke(inventoryHandler));
				try {
					// 并入菜单层面给出的屏蔽槽
					Object dynamic = invokeNoSort(player.f_36096_);
					// Only Integer elements are merged, and a result that is not a Set is ignored.
					// Any reflective failure, including an exception thrown inside the menu
					// method, falls back to the handler's set alone.
					if (dynamic instanceof Set<?> s) {
						for (Object o : s) if (o instanceof Integer i) noSort.add(i);
					}
				} catch (ReflectiveOperationException ignored) {
					// 菜单无该方法：仅用 inventoryHandler.getNoSortSlots()
				}

				// 重放期间打开 APPLYING_PLAN 标记
				boolean applied;
				// The flag is per thread, and the finally clears it even when applyPlan throws, so
				// a failed replay does not leave the flag set on this thread.
				APPLYING_PLAN.set(Boolean.TRUE);
				try {
					applied = ServerInventorySorter.applyPlan(inventoryHandler, noSort, msg.plan);
				} finally {
					APPLYING_PLAN.set(Boolean.FALSE);
				}
				if (applied) {
					// 把变更同步给客户端
	                player.f_36096_.m_38946_();
					LOGGER.info("服务端创造排序完成并已同步：player={}, 条目={}", player.m_7755_().getString(), msg.plan.size());
				} else {
					LOGGER.info("服务端拒绝应用排序计划（与权威内容不一致），已回 NACK：player={}", player.m_7755_().getString());
					GeneratedMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CreativeSortNackMessage(msg.containerId));
				}
			} catch (Throwable throwable) {
				// Catching Throwable keeps a reflection or sorter failure inside the queued task.
				// The inner try stops a failed NACK send from throwing again.
				LOGGER.error("处理创造排序包时发生异常", throwable);
				try {
					if (player != null)
						GeneratedMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CreativeSortNackMessage(msg.containerId));
				} catch (Throwable sendFail) {
					LOGGER.error("回发排序 NACK 失败", sendFail);
				}
			}
		});
		ctx.setPacketHandled(true);
	}

	/** 计数是否在 (0, MAX_COUNT) 范围内。 */
	public static boolean validCount(int v) {
		// Both bounds are strict: 1 and 1048575 pass, while 0, negative values and 1 << 20
		// (1048576) fail.
		return v > 0 && v < MAX_COUNT;
	}

	private static boolean isStorageContainerMenu(Class<?> menuClass) {
		try {
			// The base class is looked up by name on every call. If it cannot be loaded, every
			// menu counts as non-storage and the packet is NACKed.
			Class<?> base = Class.forName("net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase");
			return base.isAssignableFrom(menuClass);
		} catch (ClassNotFoundException | LinkageError ignored) {
			return false;
		}
	}

	private static Object invokeNoSort(Object containerMenu) throws ReflectiveOperationException {
		Class<?> cls = containerMenu.getClass();
		while (cls != null) {
			try {
				// getDeclaredMethod checks one class at a time and also finds non-public methods,
				// so the loop climbs through the superclasses. The NoSuchMethodException thrown at
				// the end is what the caller treats as the method being absent.
				Method m = cls.getDeclaredMethod("getNoSortSlotIndexes");
				m.setAccessible(true);
				return m.invoke(containerMenu);
			} catch (NoSuchMethodException ignored) {
				cls = cls.getSuperclass();
			}
		}
		throw new NoSuchMethodException("getNoSortSlotIndexes");
	}

	private static Object getField(Object target, String name) throws ReflectiveOperationException {
		Class<?> cls = target.getClass();
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException ignored) {
				cls = cls.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}
}
