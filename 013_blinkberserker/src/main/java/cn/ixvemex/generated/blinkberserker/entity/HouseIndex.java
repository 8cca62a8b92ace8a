/*
 * Server-side index from UUID to living entities: filled when they join a level, pruned when they
 * leave or the server stops, and checked again on every lookup. A ConcurrentHashMap backs it, so
 * event handlers and readers can touch it without extra locking.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 服务端活体索引：按 UUID 记录加入世界的 {@link LivingEntity}，
 * 离开世界时移除，服务器停止时清空。
 */
@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class HouseIndex {

	private static final Map<UUID, Entity> LIVING = new ConcurrentHashMap<>();

	private HouseIndex() {}

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		// Client levels and non-living entities are never indexed.
		if (event.getLevel().f_46443_ || !(event.getEntity() instanceof LivingEntity)) return;
		Entity e = event.getEntity();
		// A second entity joining with the same UUID replaces the earlier entry.
		LIVING.put(e.m_20148_(), e);
		// Pruning runs only while the map holds over 60000 entries, and it drops only entries
		// whose entity is already removed.
		if (LIVING.size() > 60000) LIVING.entrySet().removeIf(en -> en.getValue().m_213877_());   // 条目过多时清掉已移除的实体
	}

	@SubscribeEvent
	public static void onLeave(EntityLeaveLevelEvent event) {
		Entity e = event.getEntity();
		if (e != null) LIVING.remove(e.m_20148_(), e);   // 仅移除同一实体，同 UUID 的新实体不受影响
	}

	@SubscribeEvent
	public static void onStopping(ServerStoppingEvent event) {
		LIVING.clear();
	}

	/**
	 * 按 UUID 查实体：须未被移除且位于该服务器的某个维度中，否则清掉该条目并返回 null。
	 */
	public static Entity find(MinecraftServer server, UUID id) {
		// A null id returns null without touching the map.
		Entity e = id == null ? null : LIVING.get(id);
		if (e == null) return null;
		// Stale entries are removed lazily here, and remove(id, e) leaves alone any newer entity
		// stored under the same UUID.
		if (e.m_213877_() || !(e.m_9236_() instanceof ServerLevel sl) || !isLevelOf(server, sl)) {
			LIVING.remove(id, e);
			return null;
		}
		return e;
	}

	/** sl 是否为该服务器的维度之一。 */
	private static boolean isLevelOf(MinecraftServer server, ServerLevel sl) {
		// Levels are compared by identity, so only the exact level objects of this server match.
		for (ServerLevel l : server.m_129785_()) if (l == sl) return true;
		return false;
	}

	/** 索引中全部实体（实时视图）。 */
	public static Collection<Entity> living() {
		// Iterating this view never throws on concurrent changes, but it may or may not show
		// entries added or removed during iteration.
		return LIVING.values();
	}

	public static boolean isEmpty() {
		return LIVING.isEmpty();
	}
}
