/*
 * Starts a killstreak deployment on the server through KillstreakManager. Each use consumes one
 * phone unless the f_35937_ flag from m_150110_ is set. KillstreakManager.isBusy gates the call: a
 * busy player gets notifyNotReady and keeps the item. The tooltip adds two translated lines and
 * one literal line showing the configured cooldown.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.killstreak.KillstreakManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Hand item that starts a killstreak deployment when used. */
public class KillstreakPhoneItem extends Item {

    public KillstreakPhoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        MinecraftServer server = serverPlayer.m_20194_();
        if (server == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (KillstreakManager.isBusy(serverPlayer)) {
            KillstreakManager.notifyNotReady(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        // startDeployment runs before the stack shrinks, so the item is consumed only after the
        // deployment call.
        KillstreakManager.startDeployment(serverLevel, serverPlayer);
        if (!serverPlayer.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.swarm_drones.swarm_drone_phone.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.swarm_drones.swarm_drone_phone.tooltip_swarm")
                .m_130940_(ChatFormatting.AQUA));
        // Built from a literal string rather than a translation key, so it reads the same in every
        // language. COOLDOWN_SECONDS.get() is called each time the tooltip is built, so the
        // displayed number follows the current config value.
        tooltip.add(Component.m_237113_("充能冷却：" + SwarmConfig.COOLDOWN_SECONDS.get()
                + " 秒 · 高空掠空 · 蜂群覆盖 16 区块")
                .m_130940_(ChatFormatting.DARK_GREEN));
    }
}
