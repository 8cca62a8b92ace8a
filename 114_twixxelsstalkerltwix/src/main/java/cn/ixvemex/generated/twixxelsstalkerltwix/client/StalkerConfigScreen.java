/*
 * Builds a settings screen whose rows are option widgets bound directly to ModConfig values. Each
 * widget takes its starting value from the config when m_7856_ runs, and it writes every change
 * back through the config value's set. The stalker and booleanOption helpers build the toggles.
 * m_88315_ draws the background, title and widgets. m_7379_ saves the spec and then returns to the
 * parent screen.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.client;

import cn.ixvemex.generated.twixxelsstalkerltwix.ModConfig;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The configuration screen: a vanilla option list with a spawn-rate slider,
 * the bed-hiding and Despair-system toggles and one toggle per stalker
 * variant, all bound directly to the ModConfig values and saved to disk when
 * the screen closes.
 */
public final class StalkerConfigScreen extends Screen {

    /**
     * Screen shown again by m_7379_ once this one closes.
     */
    private final Screen parent;
    private OptionsList list;

    public StalkerConfigScreen(Screen parent) {
        super(Component.m_237115_("config.what_is_that.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The list runs from y=32 to height-32 with 25-pixel rows, which leaves a top strip for
        // the title and a bottom strip for the Done button.
        list = new OptionsList(this.f_96541_, this.f_96543_, this.f_96544_, 32, this.f_96544_ - 32, 25);

        // The slider works in percent while the config stores a multiplier. For example, 1.0 shows
        // as 100, and moving the slider to 150 stores 1.5. The 10..300 range allows multipliers
        // from 0.1 to 3.0, and rounding turns 1.234 into 123.
        list.m_232528_(new OptionInstance<Integer>(
                "config.what_is_that.spawn_rate",
                OptionInstance.m_231535_(Component.m_237115_("config.what_is_that.spawn_rate.tip")),
                (caption, value) -> Component.m_237110_("config.what_is_that.spawn_rate.value", value),
                new OptionInstance.IntRange(10, 300),
                (int) Math.round(ModConfig.SPAWN_RATE_MULTIPLIER.get() * 100.0),
                value -> ModConfig.SPAWN_RATE_MULTIPLIER.set(value / 100.0)));

        // Each m_232530_ call places two options side by side in one row.
        list.m_232530_(
                booleanOption("config.what_is_that.bed_hiding", "config.what_is_that.bed_hiding.tip", ModConfig.BED_HIDING),
                booleanOption("config.what_is_that.despair_system", "config.what_is_that.despair_system.tip", ModConfig.DESPAIR_SYSTEM));

        list.m_232530_(
                stalker("standing", StalkerEntity.Variant.STANDING),
                stalker("door", StalkerEntity.Variant.DOOR));
        list.m_232530_(
                stalker("door2", StalkerEntity.Variant.DOOR2),
                stalker("door3", StalkerEntity.Variant.DOOR3));
        list.m_232530_(
                stalker("tree", StalkerEntity.Variant.TREE),
                stalker("tree2", StalkerEntity.Variant.TREE2));
        list.m_232530_(
                stalker("tree3", StalkerEntity.Variant.TREE3),
                stalker("window", StalkerEntity.Variant.WINDOW));
        list.m_232530_(
                stalker("window2", StalkerEntity.Variant.WINDOW2),
                stalker("window3", StalkerEntity.Variant.WINDOW3));
        list.m_232530_(
                stalker("window4", StalkerEntity.Variant.WINDOW4),
                stalker("window5", StalkerEntity.Variant.WINDOW5));
        list.m_232530_(
                stalker("watcher", StalkerEntity.Variant.WATCHER),
                stalker("stair", StalkerEntity.Variant.STAIR));
        // CHASER2 is a ModConfig value of its own, not a Variant, so it goes through booleanOption
        // directly with the shared stalker tooltip key.
        list.m_232530_(
                stalker("chaser", StalkerEntity.Variant.CHASER),
                booleanOption("config.what_is_that.stalker.chaser2", "config.what_is_that.stalker.tip", ModConfig.CHASER2));
        list.m_232530_(
                stalker("tormentor", StalkerEntity.Variant.TORMENTOR),
                stalker("despair", StalkerEntity.Variant.DESPAIR));
        list.m_232530_(
                stalker("behind", StalkerEntity.Variant.BEHIND),
                stalker("jumpscare", StalkerEntity.Variant.JUMPSCARE));
        list.m_232530_(
                stalker("cave", StalkerEntity.Variant.CAVE),
                stalker("under_bed", StalkerEntity.Variant.UNDERBED));

        this.m_142416_(list);
        // The button is 200 wide and centred at width/2 - 100, so a width of 400 puts it at x=100.
        // Its y of height-27 places it inside the bottom 32-pixel strip that the list leaves free.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 27, 200, 20)
                .m_253136_());
    }

    /** A per-variant toggle reading/writing its ModConfig switch. */
    private static OptionInstance<Boolean> stalker(String name, StalkerEntity.Variant variant) {
        // The caption key is the shared prefix plus name, the tooltip key is shared by all
        // variants, and ModConfig.toggle(variant) supplies the bound switch.
        return booleanOption("config.what_is_that.stalker." + name, "config.what_is_that.stalker.tip", ModConfig.toggle(variant));
    }

    /** A boolean option bound to a config value. */
    private static OptionInstance<Boolean> booleanOption(
            String key, String tipKey, ForgeConfigSpec.BooleanValue value) {
        // Boolean.TRUE.equals reads a null value as false.
        return OptionInstance.m_257874_(key, OptionInstance.m_231535_(Component.m_237115_(tipKey)),
                Boolean.TRUE.equals(value.get()), value::set);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the white title centred at y=12, then super draws the widgets on
        // top; drawing the background later would cover them.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Any save failure is swallowed, so closing always goes on to switch back to the parent
        // screen.
        try {
            ModConfig.SPEC.save();
        } catch (Throwable ignored) {
            // Best-effort persistence; the values are already live in memory.
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }
}
