/*
 * Swaps the vanilla health overlay for a one-line text readout when max health exceeds 200 and
 * BloodSeaService.hasGrowth approves the player, then reserves space in the left HUD column.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="slashblade_brainhole_sa_se", value=Dist.CLIENT)
public final class BloodSeaHealthClient {
    @SubscribeEvent
    public static void health(RenderGuiOverlayEvent.Pre event) {
        var mc=Minecraft.m_91087_(); var player=mc.f_91074_;
        // Returns early when there is no player, when either of the two player flag checks holds,
        // or for any overlay other than the health one.
        if(player==null||player.m_7500_()||player.m_5833_()||event.getOverlay()!=VanillaGuiOverlay.PLAYER_HEALTH.type()) return;
        float maxHealth=player.m_21233_();
        // Replace the vanilla heart row with a text readout only for very large max health.
        if(maxHealth<=200.0f||!BloodSeaService.hasGrowth(player)) return;
        // Canceling stops the vanilla hearts from drawing for this frame.
        event.setCanceled(true);
        int width=event.getWindow().m_85445_(), height=event.getWindow().m_85446_();
        // leftHeight is the left column's current stacked height; 39 is the fallback when the GUI
        // isn't a ForgeGui.
        int lines=mc.f_91065_ instanceof ForgeGui gui?gui.leftHeight:39;
        // The second value is appended only when it is positive.
        String text="生命 "+number(player.m_21223_())+" / "+number(maxHealth)+(player.m_6103_()>0?"  护盾 "+number(player.m_6103_()):"");
        event.getGuiGraphics().m_280056_(mc.f_91062_,text,width/2-91,height-lines,0xFF7194,true);
        // Raising leftHeight by 12 lets overlays drawn later stack above the text.
        if(mc.f_91065_ instanceof ForgeGui gui) gui.leftHeight+=12;
    }
    /**
     * Locale.ROOT fixes '.' as the decimal separator; values from one million up use three
     * significant digits, e.g. 2500000 becomes 2.50e+06.
     */
    private static String number(float value){return String.format(Locale.ROOT,value<1_000_000f?"%.1f":"%.3g",value);}
    private BloodSeaHealthClient(){}
}
