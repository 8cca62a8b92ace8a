/*
 * Adds a plan-library button to the create-world screen on the client. After any screen finishes
 * init, the handler checks for a CreateWorldScreen and builds a button whose label comes from
 * WorldCreationPlanController.buttonLabel and whose press opens PlanLibraryScreen with that screen
 * as parent.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.client.screen.PlanLibraryScreen;
import cn.ixvemex.generated.generatedmod.text.ModText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "custom_world_planner", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlannerClientEvents {
    private PlannerClientEvents() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof CreateWorldScreen createWorldScreen)) return;
        // The button is 158 by 20, placed 164 px from the right edge and 52 from the bottom. On a
        // screen 427 wide x is 263, and Math.max keeps x at 4 or more on narrow screens.
        Button button = Button.m_253074_(Component.m_237110_(
                        "custom_world_planner.world_creation.button_label",
                        new Object[]{WorldCreationPlanController.buttonLabel(createWorldScreen.m_267748_())}),
                ignored -> Minecraft.m_91087_().m_91152_(new PlanLibraryScreen(createWorldScreen)))
                .m_252987_(Math.max(4, createWorldScreen.f_96543_ - 164), createWorldScreen.f_96544_ - 52, 158, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("world_creation.tooltip")))
                .m_253136_();
        // The button is rebuilt on each init, so its label always shows the plan applied at that
        // moment.
        event.addListener(button);
    }
}
