/*
 * Tracks the local player's off-hand swing and off-hand attack timing on the client, and uses them
 * to draw the first-person off hand. startSwing and noteAttackSent copy the current player's
 * f_19797_ value into two static stamps, both starting at Integer.MIN_VALUE, which every reader
 * treats as "never". swingProgress turns the swing stamp into a 0-to-1 fraction over six ticks.
 * attackScale and chargeDip divide the ticks since the attack stamp by predictedDelay to get a
 * cooldown fraction. onRenderHand combines both values to decide between leaving the off hand to
 * vanilla and canceling the event to render it with its own swing and dip.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.WeaponPolicy;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端副手挥砍状态与第一人称副手渲染。
 * <ul>
 *   <li>{@link #startSwing()} / {@link #noteAttackSent()}：记录副手挥砍与攻击的起始 tick。</li>
 *   <li>{@link #swingProgress(float)} / {@link #attackScale(Player)}：副手挥砍进度与攻速进度（0=刚攻击 → 1=可再次攻击）。</li>
 *   <li>{@link #onRenderHand(RenderHandEvent)}：用上述进度自行渲染副手。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT)
public final class OffhandSwingClient {

    /** 一次挥砍的总时长（刻）。 */
    private static final int SWING_DURATION_TICKS = 6;

    /** 最近一次副手挥砍的起始本地 tick（{@link Integer#MIN_VALUE} 表示尚未挥过）。 */
    private static int swingStartTick = Integer.MIN_VALUE;

    /** 最近一次副手攻击的本地 tick（{@link Integer#MIN_VALUE} 表示尚未攻击过）。 */
    private static int lastAttackTick = Integer.MIN_VALUE;

    private OffhandSwingClient() {
    }

    /** 从当前 tick 起播放一次副手挥砍。 */
    public static void startSwing() {
        // With no current player nothing is recorded, so a swing requested before the player
        // exists is dropped.
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            swingStartTick = mc.f_91074_.f_19797_;
        }
    }

    /** 记录一次副手攻击：更新攻速进度基准并触发挥砍。 */
    public static void noteAttackSent() {
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            lastAttackTick = mc.f_91074_.f_19797_;
        }
        // startSwing repeats the null check itself, so with no player both stamps stay unchanged.
        startSwing();
    }

    /** 副手挥砍进度 0→1（未在挥砍或已挥完时返回 0）。 */
    public static float swingProgress(final float partialTick) {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || swingStartTick == Integer.MIN_VALUE) {
            return 0.0f;
        }
        // Example: a swing started at tick 100, read at tick 103 with partialTick 0.5, gives
        // elapsed 3.5 and progress 3.5/6 ≈ 0.583.
        final float elapsed = player.f_19797_ - swingStartTick + partialTick;
        // Elapsed is negative when the tick counter is now below the stamp, and from six ticks on
        // the swing is over; both cases report 0 rather than a clamped value.
        if (elapsed < 0.0f || elapsed >= SWING_DURATION_TICKS) {
            return 0.0f;
        }
        return elapsed / SWING_DURATION_TICKS;
    }

    // ---------------------------------------------------------- 攻速进度

    /** 副手攻速进度（带 +0.5 刻修正）：0=刚攻击，1=可再次攻击；未攻击过为 1。 */
    public static float attackScale(final Player player) {
        return attackScaleFor(player, 0.5F);
    }

    /** 副手攻速进度（无修正）。 */
    public static float attackScaleNoAdjust(final Player player) {
        return attackScaleFor(player, 0.0F);
    }

    /**
     * Shared by attackScale and attackScaleNoAdjust: adds adjust to the ticks since the last
     * off-hand attack, divides by predictedDelay and clamps to [0,1]. Example: 5 ticks elapsed,
     * adjust 0.5 and delay 12.5 give 5.5/12.5 = 0.44.
     */
    public static float attackScaleFor(final Player player, final float adjust) {
        final float ticksSinceAttack = elapsedTicks(player);
        // A negative count means the tick counter is below the recorded attack tick, and the
        // cooldown is then treated as finished.
        if (ticksSinceAttack < 0.0F) {
            return 1.0F;
        }
        return Mth.m_14036_(
                (ticksSinceAttack + adjust) / predictedDelay(player),
                0.0F, 1.0F);
    }

    /** 距上次副手攻击的 tick 数；从未攻击时返回一个足够大的数（进度夹到 1）。 */
    private static float elapsedTicks(final Player player) {
        if (lastAttackTick == Integer.MIN_VALUE) {
            // This is far above the 200-tick delay that the local formula gives at its 0.1 floor,
            // so progress clamps to 1 there.
            return 100000.0F;
        }
        return player.f_19797_ - lastAttackTick;
    }

    /**
     * 副手攻击间隔（刻）= 20 / 有效攻速。有效攻速为攻速属性去掉主手物品加成、换上副手物品加成；
     * 下限 0.1 防除零。
     */
    public static float predictedDelay(final Player player) {
        // The delay the server synced wins while both hands still hold what they held then.
        final float synced = player instanceof LocalPlayer local ? OffhandDelaySyncClient.value(local) : -1F;
        // Zero or negative, including the -1 used for players that are not a LocalPlayer, falls
        // through to the local estimate.
        if (synced > 0F) {
            return synced;
        }
        // Example: an attribute value of 1.6, a main-hand bonus of -2.4 and an off-hand bonus of
        // -2.8 give 1.6 + 2.4 - 2.8 = 1.2, so the delay is 20/1.2 ≈ 16.7 ticks.
        double attackSpeed = player.m_21133_(Attributes.f_22283_)
                - speedBonus(player.m_21205_())
                + speedBonus(player.m_21206_());
        // The floor keeps the division below from producing an infinite or negative delay.
        if (attackSpeed < 0.1D) {
            attackSpeed = 0.1D;
        }
        return (float) (20.0D / attackSpeed);
    }

    /** 物品在 MAINHAND 槽的攻速 ADDITION 加成之和。 */
    private static double speedBonus(final ItemStack stack) {
        if (stack.m_41619_()) {
            return 0.0D;
        }
        double bonus = 0.0D;
        for (final AttributeModifier modifier
                : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                bonus += modifier.m_22218_();
            }
        }
        return bonus;
    }

    /**
     * 第一人称副手渲染：副手可用时，以本类挥砍进度与原版挥砍进度中较大者、叠加攻速下沉自行渲染副手；
     * 空手时渲染手臂。副手正在使用物品或无需改动时交给原版。
     */
    @SubscribeEvent
    public static void onRenderHand(final RenderHandEvent e) {
        // Main-hand rendering is never touched here.
        if (e.getHand() != InteractionHand.OFF_HAND) {
            return;
        }
        final Minecraft mc = Minecraft.m_91087_();
        final LocalPlayer player = mc.f_91074_;
        if (player == null || player.m_5833_()) {
            return;
        }
        final ItemStack off = e.getItemStack();
        // When the off hand is blocked or its item is not allowed there, the event is left as it
        // is.
        if (WeaponPolicy.offhandBlocked(player) || !WeaponPolicy.canUseInOffhand(off)) {
            return;
        }

        // 挥砍进度：取本类记录的副手挥砍与原版挥砍之较大者。
        final float partial = e.getPartialTick();
        final float ours = swingProgress(partial);
        // Vanilla's own swing progress wins when it is larger, so a vanilla off-hand swing is not
        // cut short.
        final float prog = Math.max(ours, e.getSwingProgress());

        final ItemInHandRenderer renderer = mc.f_91063_.f_109055_;

        // 空手：渲染副手手臂。
        if (off.m_41619_()) {
            // 隐身时不画手臂。
            if (player.m_20145_()) {
                return;
            }
            // Cancels before drawing so the arm is not drawn a second time; the push and pop keep
            // the arm's transforms out of the shared pose stack.
            e.setCanceled(true);
            final PoseStack pose = e.getPoseStack();
            pose.m_85836_();
            renderer.m_109346_(pose, e.getMultiBufferSource(), e.getPackedLight(),
                    Math.max(e.getEquipProgress(), chargeDip(partial)), prog, player.m_5737_().m_20828_());
            pose.m_85849_();
            return;
        }

        // 副手正在使用物品（如拉弓）：交给原版渲染。
        if (player.m_6117_() && player.m_7655_() == InteractionHand.OFF_HAND) {
            return;
        }

        // 持物：没有额外挥砍也没有攻速下沉时交给原版，否则自行渲染。
        final float dip = chargeDip(partial);
        // Vanilla keeps the render only when our swing adds nothing to vanilla's and the cooldown
        // is full; otherwise the event is canceled and the item is drawn with prog and the larger
        // of equip progress and dip.
        if (prog == e.getSwingProgress() && dip <= 0.0F) {
            return;
        }
        e.setCanceled(true);
        renderer.m_109371_(player, partial, e.getInterpolatedPitch(),
                InteractionHand.OFF_HAND, prog, off,
                Math.max(e.getEquipProgress(), dip), e.getPoseStack(),
                e.getMultiBufferSource(), e.getPackedLight());
    }

    /** 副手攻速下沉：1 - q³，q 为下一帧的攻速进度；攻速恢复满时为 0。 */
    private static float chargeDip(final float partialTick) {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return 0.0F;
        }
        final float elapsed = elapsedTicks(player) + partialTick;
        if (elapsed < 0.0F) {
            return 0.0F;
        }
        // Looks one tick ahead (+1). Example: delay 10, 3.5 ticks elapsed and partial 0.5 give q =
        // 5/10 = 0.5 and a dip of 1 - 0.125 = 0.875; once elapsed + 1 reaches the delay the dip is
        // 0.
        final float q = Mth.m_14036_((elapsed + 1.0F) / predictedDelay(player), 0.0F, 1.0F);
        return 1.0F - q * q * q;
    }

    /** 副手所在的手臂（主手臂的反侧）。 */
    public static HumanoidArm offArm(final LocalPlayer player) {
        return player.m_5737_().m_20828_();
    }
}
