/*
 * A consumable that, once past the using and cooldown checks, looks for an energy ward in the
 * hands or inventory through findWardOnBody. If it finds one, it sets the ward's boost to
 * BOOST_DURATION, starts a cooldown, sends a message, spawns particles, broadcasts a one-item
 * stack through CopyMarkSync and shrinks its own stack unless f_35937_ is set. With no ward found,
 * it gives a message and sound only. All effects run only when level.f_46443_ is false.
 */
package cn.ixvemex.generated.blinkberserker.item;

import cn.ixvemex.generated.blinkberserker.network.CopyMarkSync;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * 过载之核 —— 右键道具：给身上的能量盾写入 {@link EnergyWardItem#BOOST_DURATION} tick 灌注
 * （{@link EnergyWardItem#boost(ItemStack, int)}），播放粒子并广播激活；非创造模式消耗一个。
 * 没有能量盾时提示并播放音效。
 */
public class OverchargeCoreItem extends Item {
    /** 使用后的冷却 tick。 */
    private static final int COOLDOWN_TICKS = 10;
    /** 灌注金色（浅金）。 */
    public static final Vector3f BOOST_GOLD =
            new Vector3f(1.0f, 0.78f, 0.26f);

    public OverchargeCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6117_()) return InteractionResultHolder.m_19100_(stack);
        // Both early returns happen before the side check, so they apply on both sides.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack); // 冷却中
        }
        if (!level.f_46443_) {
            ItemStack ward = EnergyWardItem.findWardOnBody(player);
            // Returning here skips the cooldown and consumption, so the player can retry as soon
            // as a ward is picked up.
            if (ward == null) {
                // 身上没有能量盾——提示并播放音效。
                player.m_5661_(
                        Component.m_237115_("message.blink_berserker.overcharge_core.no_ward"), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12169_.m_203334_(),
                        SoundSource.PLAYERS, 0.5f, 0.6f);
                return InteractionResultHolder.m_19100_(stack);
            }
            // boost overwrites, so a second core used while boosted resets the boost to the full
            // duration rather than stacking.
            EnergyWardItem.boost(ward, EnergyWardItem.BOOST_DURATION);
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
            player.m_5661_(Component.m_237110_(
                    "message.blink_berserker.overcharge_core.applied",
                    10), true);
            if (level instanceof ServerLevel sl) surgeBurst(sl, player);
            // 广播一份单个物品的副本用于激活展示。
            ItemStack shown = stack.m_41777_();
            shown.m_41764_(1);
            CopyMarkSync.broadcastCoreActivation(player, shown);
            if (!player.m_150110_().f_35937_) { // 创造不耗
                stack.m_41774_(1);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /** 过载喷发：一圈金色尘埃 + 两种粒子。 */
    private static void surgeBurst(ServerLevel sl, Player player) {
        double cx = player.m_20185_();
        double cy = player.m_20186_() + player.m_20206_() * 0.6;
        double cz = player.m_20189_();
        double halo = player.m_20205_() * 0.85 + 0.55;
        DustParticleOptions gold = new DustParticleOptions(BOOST_GOLD, 1.5f);
        // 金色尘埃环绕一圈。
        for (int i = 0; i < 20; i++) {
            // 20 points spaced 18 degrees apart. The height offset (i % 4 - 1.5) * 0.2 cycles
            // through -0.3, -0.1, 0.1 and 0.3, so the ring has four tiers.
            double a = i / 20.0 * Math.PI * 2.0;
            sl.m_8767_(gold,
                    cx + Math.cos(a) * halo, cy + (i % 4 - 1.5) * 0.2, cz + Math.sin(a) * halo,
                    1, 0, 0, 0, 0);
        }
        sl.m_8767_(ParticleTypes.f_123810_,
                cx, cy, cz, 26, halo * 0.6, halo * 0.9, halo * 0.6, 0.04);
        sl.m_8767_(ParticleTypes.f_123745_,
                cx, cy, cz, 10, 0.35, 0.5, 0.35, 0.0);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.overcharge_core")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.overcharge_core.rule")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
