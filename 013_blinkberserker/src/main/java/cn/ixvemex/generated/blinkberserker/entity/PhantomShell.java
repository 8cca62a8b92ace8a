/*
 * Stationary decoy mob tied to a BlinkBerserker owner and a slot by setup. On the server it
 * re-pins itself to its anchor every update, and every 20 updates it removes itself once the owner
 * is removed or its show has ended. Incoming damage leaves its own health untouched and reports
 * the slot to the owner through onPhantomStruck instead.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 表演用幻影壳：钉在落点不动，受击时通知主人
 * （{@link BlinkBerserker#onPhantomStruck}）；主人被移除或表演结束后自行移除。
 */
public class PhantomShell extends Mob {

	/**
	 * Null until setup; until then the pinning and owner watch are skipped.
	 */
	private BlinkBerserker owner;
	/**
	 * -1 means setup has not run, and hurt rejects every hit in that case.
	 */
	private int slot = -1;
	private Vec3 anchor = Vec3.f_82478_;
	private int watchClock;

	public PhantomShell(EntityType<? extends PhantomShell> type, Level level) {
		super(type, level);
		this.m_21557_(true);
		this.m_20242_(true);
		this.m_20225_(true);
		this.m_21530_();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 20.0D)
				.m_22268_(Attributes.f_22279_, 0.0D)
				.m_22268_(Attributes.f_22277_, 16.0D);
	}

	/** 绑定主人、槽位与落点，并移到落点。 */
	public void setup(BlinkBerserker owner, int slot, Vec3 anchor) {
		this.owner = owner;
		this.slot = slot;
		this.anchor = anchor;
		this.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
	}

	public int shellSlot() {
		return slot;
	}

	/** 不注册任何 AI 目标。 */
	@Override
	protected void m_8099_() { }

	@Override
	public void m_8119_() {
		if (!this.m_9236_().f_46443_ && owner != null) {
			// 每 20 tick 检查一次主人：已移除或表演结束则自行移除
			if (++watchClock >= 20) {
				watchClock = 0;
				if (owner.m_213877_() || !owner.isPerformShow()) {
					this.m_146870_();
					return;
				}
			}
			// Pinning runs after the owner check and before the superclass update each time.
			this.m_20256_(Vec3.f_82478_);
			this.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
			if (this.m_6060_()) {
				this.m_20095_();
			}
		}
		super.m_8119_();
	}

	/** 受击只通知主人，自身不掉血；来自 BlinkBerserker 的伤害不计。 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Client-side calls, removed shells, shells without a slot and zero or negative amounts
		// are all refused.
		if (this.m_9236_().f_46443_ || this.m_213877_() || slot < 0 || amount <= 0.0F) return false;
		// Damage whose source entity is a BlinkBerserker never counts as a strike on the phantom.
		if (source.m_7639_() instanceof BlinkBerserker) return false;
		if (owner != null && !owner.m_213877_()) owner.onPhantomStruck(slot);
		// Reports the hit as taken even without an owner, yet no health is subtracted here.
		return true;
	}

	@Override
	public void m_6667_(DamageSource source) { }

	@Override
	public boolean m_6094_() { return false; }

	@Override
	public void m_5997_(double x, double y, double z) { }

	@Override
	public void m_6043_() { }

	@Override
	public boolean m_6785_(double distance) { return false; }

	@Override
	public boolean m_8023_() { return true; }

	@Override
	public boolean m_142391_() { return false; }

	@Override
	public boolean m_6573_(Player player) { return false; }

	@Override
	public boolean m_7998_(Entity passenger, boolean sneaking) { return false; }
}
