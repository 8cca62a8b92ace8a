/*
 * A sword item whose m_7203_ handler casts a ray up to 32 units from player.m_146892_() along
 * player.m_20154_(), picks a landing point from the hit, clamps its height, probes for open space
 * and hands the result to player.m_6021_. Its m_7579_ hook adds three MobEffectInstances to the
 * struck entity before deferring to SwordItem. The 40 passed to m_41524_ on the m_36335_() tracker
 * is registered only after a landing point is accepted. m_41519_ is checked against that same
 * tracker before any ray work. m_7373_ adds one gray line keyed by m_5524_() plus ".tooltip".
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 虚空行者 (voidwalker) — 虚空位移
 *
 * 右键:
 *  - 沿准星方向扫描 32 格，落点若落在方块上则停在面前 ~0.6 格（避免卡墙）
 *  - 40t 物品冷却
 *
 * 左键:
 *  - 命中目标施加失明 3s、缓慢 III 5s 与虚弱 II 5s
 */
public class VoidWalkerItem extends SwordItem {

    public VoidWalkerItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties props) {
        super(tier, attackDamage, attackSpeed, props);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // When level.m_5776_() is true the method returns m_19092_ at once, so all tracing, moving
        // and cooldown work happens only on the other branch.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        Vec3 eye = player.m_146892_();
        Vec3 dir = player.m_20154_();
        // far is eye plus dir scaled by 32; with eye (0,64,0) and dir (0,0,1) it is (0,64,32).
        Vec3 far = eye.m_82520_(dir.f_82479_ * 32, dir.f_82480_ * 32, dir.f_82481_ * 32);

        // Fluid.NONE lets the ray pass through fluids, so only block colliders stop it.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, far,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        Vec3 target;
        // A block hit is pulled back 0.6 along dir: a hit at (0,64,10) with dir (0,0,1) gives
        // (0,64,9.4). A miss keeps the full 32-unit end point, even in open air.
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // 落点前缩 0.6 格，避免“卡墙/半身埋入”
            target = hit.m_82450_().m_82546_(dir.m_82490_(0.6));
        } else {
            target = far;
        }

        // Y 轴收敛到世界合法范围，避免传送出地图
        double minY = level.m_141937_() + 1;
        double maxY = level.m_151558_() - 1;
        // The height is raised by 0.1 and then clamped into [minY, maxY]; if m_141937_() returns
        // -64, a target y of -70 becomes -63.
        target = new Vec3(target.f_82479_, Math.max(minY, Math.min(maxY, target.f_82480_ + 0.1)), target.f_82481_);

        // 落点碰撞检测：玩家包围盒投到目标位置不能撞方块，否则收缩距离
        if (!level.m_45756_(player, player.m_20191_().m_82383_(target.m_82546_(player.m_20182_())))) {
            // If the box shifted to target fails m_45756_, up to six retreats of 0.6, 1.2 … 3.6
            // along dir are tried, and the first one that passes wins. If none passes, m_19100_ is
            // returned with no move and no cooldown.
            boolean placed = false;
            for (double step = 1.0; step <= 6.0; step += 1.0) {
                Vec3 alt = target.m_82546_(dir.m_82490_(step * 0.6));
                if (level.m_45756_(player, player.m_20191_().m_82383_(alt.m_82546_(player.m_20182_())))) {
                    target = alt;
                    placed = true;
                    break;
                }
            }
            if (!placed) return InteractionResultHolder.m_19100_(stack);
        }

        // 玩家瞬移
        player.f_19789_ = 0f;
        player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        player.m_36335_().m_41524_(this, 40);

        level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);

        // The m_8767_ call is made only when the level is a ServerLevel, centred one unit above
        // the target.
        if (level instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123760_,
                    target.f_82479_, target.f_82480_ + 1, target.f_82481_,
                    40, 0.3, 0.8, 0.3, 0.2);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Durations are in ticks and amplifiers count from 0, so 60/0, 100/2 and 100/1 give 3 s at
     * level I, 5 s at level III and 5 s at level II. The effects are skipped when m_5776_() is
     * true, but super's result is always returned.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        Level level = target.m_9236_();
        if (!level.m_5776_()) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
        }
        return super.m_7579_(stack, target, attacker);
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flagIn) {
        tooltip.add(Component.m_237115_(this.m_5524_() + ".tooltip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
