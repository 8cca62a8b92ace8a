/*
 * Always-active AI goal that passes its mob to CopyAllyEvents.keepIndiscriminate once every
 * RESCAN_INTERVAL updates. Its empty flag set lets it run alongside goals that claim movement or
 * targeting flags.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 常驻目标：每 {@value #RESCAN_INTERVAL} tick 调用一次 {@link CopyAllyEvents#keepIndiscriminate}，
 * 不占用任何 Goal 标志。
 */
public final class HouseTargetGoal extends Goal {

	private static final int RESCAN_INTERVAL = 4;

	private final Mob mob;
	/**
	 * Starts at 0, so the first update decrements it to -1 and runs the call immediately.
	 */
	private int cooldown;

	public HouseTargetGoal(Mob mob) {
		this.mob = mob;
		this.m_7021_(EnumSet.noneOf(Goal.Flag.class));   // 不与其他目标争抢标志
	}

	@Override
	public boolean m_8036_() { return true; }

	@Override
	public boolean m_8045_() { return true; }

	@Override
	public boolean m_183429_() { return true; }

	@Override
	public void m_8037_() {
		// The cooldown does not advance while the mob has no AI or is removed.
		if (mob.m_21525_() || mob.m_213877_()) return;   // 无 AI 或已移除时不处理
		if (--cooldown > 0) return;
		// The cooldown is reset before the call, so a thrown exception still waits a full interval
		// before the retry.
		cooldown = RESCAN_INTERVAL;
		try {
			CopyAllyEvents.keepIndiscriminate(mob);
		} catch (Throwable ignored) {   // 忽略异常，下一轮再试
		}
	}
}
