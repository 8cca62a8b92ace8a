/*
 * Client-side event handlers. They apply server tuning values to AbilityTuning and restore the
 * local values on logout. They hide the player model and first-person hands while the
 * upright-shadow state is active, send ride-control and frame-rate data to the server, and
 * override fog while the fog effect is active. The tooltip handler gathers this mod's slash-art
 * and special-effect entries from the stack's tag and blade capability into an ordered map. With
 * shift held it inserts a default description under each matching title line, or appends one when
 * no line matches; without shift it adds a single hint.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.shaders.FogShape;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
    private static final String SA_LINE = "slashblade.tooltip.slash_art";
    private static final String SE_LINE = "slashblade.tooltip.special_effect";

    public static void receiveAbilityValues(RefiningNetwork.AbilityValuesPacket packet) {
        // Server values are applied only when the m_91091_ check is false; otherwise the local
        // values stay in effect.
        if (!Minecraft.m_91087_().m_91091_()) {
            AbilityTuning.receiveServer(packet.values());
        }
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Restoring local tuning on logout keeps server-sent values from carrying into the next
        // session.
        AbilityTuning.restoreLocal();
    }

    @SubscribeEvent
    public static void hidePlayer(RenderPlayerEvent.Pre event) {
        if (UprightShadowService.isActive(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hideFirstPersonHands(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Only the local player's hands are checked, and the check is skipped while no player
        // exists.
        if (player != null && UprightShadowService.isActive(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // The handler acts once per client tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        // While the player is riding a KunpengEntity, the look vector and one key's state are sent
        // every tick.
        if (minecraft.f_91074_.m_20202_() instanceof KunpengEntity) {
            Vec3 look = minecraft.f_91074_.m_20154_();
            RefiningNetwork.sendKunpengControl(look, minecraft.f_91066_.f_92085_.m_90857_());
        }
        SpiritTravelClient.tick();
        // Using the tick counter modulo 20, the frame-rate reading is sent once every 20 ticks,
        // for example at ticks 0, 20 and 40.
        if (minecraft.f_91074_.f_19797_ % 20 == 0) RefiningNetwork.sendFps(minecraft.m_260875_());
    }

    @SubscribeEvent
    public static void spiritOverlay(RenderBlockScreenEffectEvent event) {
        // Block-overlay screen effects are suppressed while spirit travel is active.
        if (SpiritTravelClient.active()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void renderFog(ViewportEvent.RenderFog event) {
        if (!FogClient.active()) return;
        event.setNearPlaneDistance(0.0F);
        event.setFarPlaneDistance(AbilityTuning.FOG_VISIBILITY.asFloat());
        event.setFogShape(FogShape.SPHERE);
        // Cancelling the event is what makes the changed fog distances and shape take effect. The
        // result is a spherical fog from distance 0 out to FOG_VISIBILITY.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (!FogClient.active()) return;
        event.setRed(0.62F);
        event.setGreen(0.66F);
        event.setBlue(0.70F);
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Keys of the form "sa:"/"se:" plus the id mean an entry found in both the tag and the
        // capability is listed once. The linked map keeps first-insertion order.
        Map<String, Detail> details = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("SpecialAttackType")) {
            addSa(details, ResourceLocation.m_135820_(tag.m_128461_("SpecialAttackType")));
        }
        if (tag != null && tag.m_128441_("SpecialEffectType")) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("SpecialEffectType"));
            addSe(details, id);
            // For a custom effect whose title line is missing, a special-effect line with the
            // translated title and an empty second argument is appended. That lets the shift pass
            // below find it through findLine.
            if (isCustomSe(id) && findLine(event.getToolTip(), SE_LINE, seKey(id)) < 0) {
                event.getToolTip().add(Component.m_237110_(SE_LINE, Component.m_237115_(seKey(id)), Component.m_237119_()).m_130940_(ChatFormatting.GRAY));
            }
        }
        boolean domainSoul = tag != null && DomainService.isDomain(ResourceLocation.m_135820_(tag.m_128461_("SpecialEffectType")));
        if (domainSoul) {
            event.getToolTip().add(Component.m_237115_("tooltip.slashblade_brainhole_sa_se.domain_rule").m_130940_(ChatFormatting.GOLD));
        }
        stack.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            addSa(details, state.getSlashArtsKey());
            state.getSpecialEffects().forEach(effect -> addSe(details, effect));
        });
        if (details.isEmpty()) return;
        List<Component> tooltip = event.getToolTip();
        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("tooltip.slashblade_brainhole_sa_se.hold_shift").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // Insertions are recorded first and applied in reverse. When the matches were found in
        // ascending line order, later lines are inserted first and earlier indexes stay valid.
        // Appended lines go to the end and do not shift any recorded index.
        List<Insertion> insertions = new ArrayList<>();
        for (Detail detail : details.values()) {
            int line = findLine(tooltip, detail.outerKey(), detail.titleKey());
            // The line is a literal prefix followed by the translated description, in dark grey.
            Component text = Component.m_237113_("默认：").m_7220_(Component.m_237115_(detail.descriptionKey())).m_130940_(ChatFormatting.DARK_GRAY);
            if (line >= 0) insertions.add(new Insertion(line + 1, text));
            else tooltip.add(text);
        }
        for (int i = insertions.size() - 1; i >= 0; i--) {
            Insertion insertion = insertions.get(i);
            tooltip.add(insertion.index(), insertion.text());
        }
    }

    /**
     * Only arts that GameEvents.isOwnArt accepts are listed. For id ns:foo the title key is
     * slash_art.ns.foo and the description key is tooltip.ns.sa.foo.
     */
    private static void addSa(Map<String, Detail> details, ResourceLocation id) {
        if (!GameEvents.isOwnArt(id)) return;
        String title = "slash_art." + id.m_135827_() + "." + id.m_135815_();
        details.put("sa:" + id, new Detail(SA_LINE, title, "tooltip." + id.m_135827_() + ".sa." + id.m_135815_()));
    }

    private static void addSe(Map<String, Detail> details, ResourceLocation id) {
        if (!isCustomSe(id)) return;
        // For id ns:foo the title key is se.ns.foo and the description key is tooltip.ns.se.foo.
        details.put("se:" + id, new Detail(SE_LINE, seKey(id), "tooltip." + id.m_135827_() + ".se." + id.m_135815_()));
    }

    /**
     * Checks the id against a fixed list of effect ids from GeneratedMod. Ids outside that list
     * get no tooltip entry.
     */
    private static boolean isCustomSe(ResourceLocation id) {
        return GeneratedMod.FORMLESS.equals(id) || GeneratedMod.PHASE_SLIDE.equals(id)
                || GeneratedMod.DISINTEGRATION.equals(id) || GeneratedMod.CHAOS_RELEASE.equals(id)
                || GeneratedMod.EVOLUTION_ECHO.equals(id) || GeneratedMod.UPRIGHT_SHADOW.equals(id)
                || GeneratedMod.ABSOLUTE_DAMAGE.equals(id) || GeneratedMod.ABSOLUTE_RETENTION.equals(id)
                || GeneratedMod.BUFF_RECURSION.equals(id) || GeneratedMod.FPS_POWER.equals(id)
                || GeneratedMod.ALL_GROWTH.equals(id) || GeneratedMod.SWORD_SPIRIT.equals(id)
                || GeneratedMod.SWORD_SPIRIT_SHURIKEN.equals(id)
                || GeneratedMod.SWORD_SPIRIT_SAW.equals(id)
                || GeneratedMod.SWORD_SPIRIT_TECHNIQUE.equals(id)
                || GeneratedMod.KUNPENG_WINGS.equals(id)
                || GeneratedMod.ABSOLUTE_HIT.equals(id)
                || GeneratedMod.CHAOS_STRIPPING.equals(id)
                || GeneratedMod.EARTHLY_FIRE.equals(id) || GeneratedMod.EARTHLY_WATER.equals(id)
                || GeneratedMod.EARTHLY_ROOT.equals(id) || GeneratedMod.EARTHLY_FASTING.equals(id)
                || GeneratedMod.EARTHLY_FOG.equals(id) || GeneratedMod.QI_BAN.equals(id)
                || GeneratedMod.EARTHLY_SEVERANCE.equals(id)
                || GeneratedMod.DEATH_GAZE.equals(id) || GeneratedMod.THREE_FLOWERS.equals(id)
                || GeneratedMod.HONGMENG_PURPLE_QI.equals(id)
                || GeneratedMod.MYRIAD_THUNDER.equals(id)
                || GeneratedMod.HONGMENG_DAO.equals(id) || GeneratedMod.BURNING_RED_LOTUS.equals(id)
                || GeneratedMod.HUNYUAN_WUJI.equals(id) || GeneratedMod.ZHIMIAO_XUANWEI.equals(id)
                || GeneratedMod.HONGMENG_LIETIAN.equals(id)
                || GeneratedMod.DAO_LIGHT_ONE.equals(id) || GeneratedMod.BLOOD_SEA.equals(id);
    }

    private static String seKey(ResourceLocation id) {
        // A null id yields an empty string rather than throwing.
        return id == null ? "" : "se." + id.m_135827_() + "." + id.m_135815_();
    }

    /**
     * Returns the index of the first line that is a translatable with outerKey whose first
     * argument is itself a translatable with titleKey, or -1 if none matches. For example, a line
     * built as translatable(SE_LINE, translatable("se.ns.foo"), …) matches SE_LINE with
     * "se.ns.foo".
     */
    private static int findLine(List<Component> tooltip, String outerKey, String titleKey) {
        for (int i = 0; i < tooltip.size(); i++) {
            if (tooltip.get(i).m_214077_() instanceof TranslatableContents outer
                    && outerKey.equals(outer.m_237508_())
                    && outer.m_237523_().length != 0
                    && outer.m_237523_()[0] instanceof Component title
                    && title.m_214077_() instanceof TranslatableContents inner
                    && titleKey.equals(inner.m_237508_())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * outerKey and titleKey locate the title line in the tooltip; descriptionKey is the text added
     * beneath it.
     */
    private record Detail(String outerKey, String titleKey, String descriptionKey) {}

    /**
     * index is the position just after the matched title line.
     */
    private record Insertion(int index, Component text) {}

    private ClientEvents() {
    }
}
