/*
 * An item that, on use, either opens the container terminal through ContainerService, or, while
 * sneaking and aimed at nothing, clears the stored link through GapLinkData. That work runs only
 * where level.m_5776_() is false; both sides still swing and return the held stack. Its tooltip
 * shows the linked name followed by fixed usage lines.
 */
package cn.ixvemex.generated.maidbettergap.item;

import cn.ixvemex.generated.maidbettergap.gap.ContainerService;
import cn.ixvemex.generated.maidbettergap.gap.GapLinkData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Gap Terminal.
 * <ul>
 *   <li>Right-click -> opens the Container Terminal.</li>
 *   <li>Shift + right-click on air -> unlinks.</li>
 * </ul>
 */
public class GapTerminalItem extends Item {

    public GapTerminalItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_()) {
            // A sneaking use never opens the terminal. Without a link, or with a hit target in
            // view, it does nothing beyond the swing.
            if (player.m_6144_()) {
                // Shift + right click air: clear link
                if (GapLinkData.hasLink(stack) && lookingAtAir(player)) {
                    GapLinkData.unlink(stack);
                    // After unlinking, a ServerPlayer gets syncHeld; for any other Player, only
                    // the status message is sent.
                    if (player instanceof ServerPlayer sp) ContainerService.syncHeld(sp);
                    player.m_5661_(Component.m_237115_("msg.maidgap.unlinked")
                            .m_130940_(ChatFormatting.GRAY), true);
                }
            } else {
                ContainerService.openTerminal(player);
            }
        }
        player.m_6674_(hand);
        // The flag from level.m_5776_() is passed through, so the result differs between the two
        // sides while carrying the same stack.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static boolean lookingAtAir(Player player) {
        // Only a MISS from this 4.5D hit test counts as air, so anything the test does hit keeps
        // the link in place.
        HitResult hit = player.m_19907_(4.5D, 0.0F, false);
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (GapLinkData.hasLink(stack)) {
            String name = GapLinkData.savedName(stack);
            // An empty saved name shows as "?" rather than a blank.
            tooltip.add(Component.m_237110_("maidgap.tt.linked", name.isEmpty() ? "?" : name)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.m_237115_("maidgap.tt.notlinked").m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237115_("maidgap.tt.usage.1").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("maidgap.tt.usage.2").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("maidgap.tt.usage.3").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("maidgap.tt.realtime").m_130940_(ChatFormatting.GREEN));
    }
}
