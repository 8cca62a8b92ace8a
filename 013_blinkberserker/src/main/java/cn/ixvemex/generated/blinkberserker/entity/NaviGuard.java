/*
 * Static checks run before acting on entities at a distance: whether the chunk at a point is
 * loaded, and whether two entities are both present, in the same level, in loaded chunks and
 * within range.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * 区块加载与距离判定工具。
 */
public final class NaviGuard {

	/** 可达判定的最大距离平方（256 格）。 */
	public static final double MAX_REACH_DIST_SQR = 256.0D * 256.0D;
	/** 闪烁锚点的最大距离平方（64 格）。 */
	public static final double MAX_BLINK_ANCHOR_DIST_SQR = 64.0D * 64.0D;

	private NaviGuard() {}

	/** 坐标所在区块是否已加载。 */
	public static boolean chunkLoaded(Level level, double x, double z) {
		// Y is irrelevant here and set to 0, since only the column decides the chunk; a null level
		// counts as not loaded.
		return level != null && level.m_46805_(BlockPos.m_274561_(x, 0.0D, z));
	}

	/**
	 * 两实体均未移除、同一世界、各自所在区块已加载，且距离不超过 {@link #MAX_REACH_DIST_SQR}。
	 */
	public static boolean reachable(Entity self, Entity anchor) {
		if (self == null || anchor == null || self.m_213877_() || anchor.m_213877_()) return false;
		Level level = self.m_9236_();
		// Levels are compared by identity, so entities in different dimensions are never
		// reachable.
		if (level == null || anchor.m_9236_() != level) return false;
		if (!level.m_46805_(self.m_20183_()) || !level.m_46805_(anchor.m_20183_())) return false;
		// Comparing squared distance against 65536 avoids a square root; 256 blocks apart still
		// passes.
		return self.m_20280_(anchor) <= MAX_REACH_DIST_SQR;
	}
}
