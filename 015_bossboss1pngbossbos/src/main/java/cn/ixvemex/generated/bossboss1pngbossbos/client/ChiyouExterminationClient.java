/*
 * Handles a use press made with a Chiyou sword in the main hand while shift or the extermination
 * key is held and neither control nor the dimension-slash key is held: the press is swallowed and
 * sent as one extermination request. A latch shared by use and tick allows one request until the
 * use key or shift is released. While a ChiyouExterminationEntity within 48 blocks reports it is
 * locking the local player, movement input is cleared and the player is pinned to that entity
 * every frame.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouExterminationEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", value = Dist.CLIENT)
public final class ChiyouExterminationClient {

    /**
     * Set when a request is sent. Cleared by tick when the use key or shift goes up, a screen
     * opens or the world unloads.
     */
    private static boolean latched;

    private static boolean shiftDown(Minecraft mc) {
        if (ChiyouSkillKeys.EXTERMINATION_KEY.m_90857_()) {
            return true;
        }
        long win = mc.m_91268_().m_85439_();
        // GLFW codes 340 and 344 are left and right shift. They are polled directly, so either key
        // works regardless of how the key mapping is bound.
        return InputConstants.m_84830_(win, 340) || InputConstants.m_84830_(win, 344);
    }

    private static boolean controlDown(Minecraft mc) {
        if (ChiyouSkillKeys.DIMENSION_SLASH_KEY.m_90857_()) {
            return true;
        }
        long win = mc.m_91268_().m_85439_();
        // GLFW codes 341 and 345 are left and right control; holding either makes use() ignore the
        // press.
        return InputConstants.m_84830_(win, 341) || InputConstants.m_84830_(win, 345);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!event.isUseItem() || mc.f_91074_ == null || mc.f_91073_ == null
                || mc.f_91080_ != null || mc.f_91074_.m_5833_()) {
            return;
        }
        if (!ChiyouSwordItem.isChiyou(mc.f_91074_.m_21205_())
                || !shiftDown(mc) || controlDown(mc)) {
            return;
        }
        // Cancelling happens at HIGHEST priority and before the latch check, so repeated presses
        // are swallowed too. ChiyouSwordDropClient.use also skips cancelled events.
        event.setCanceled(true);
        event.setSwingHand(false);
        // one request per press; released in tick()
        if (event.getHand() != InteractionHand.MAIN_HAND || latched) {
            return;
        }
        latched = true;
        Phase2Network.requestExtermination();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) {
            latched = false;
            return;
        }
        if (!mc.f_91066_.f_92095_.m_90857_() || !shiftDown(mc)) {
            latched = false;
        }
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        if (!held(event.getEntity())) return;
        Input input = event.getInput();
        // Clears both movement impulses and all six boolean key flags, so the locked player
        // produces no movement input.
        input.f_108566_ = 0F;
        input.f_108567_ = 0F;
        input.f_108573_ = false;
        input.f_108572_ = false;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
    }

    @SubscribeEvent
    public static void lockFrame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        ChiyouExterminationEntity skill = holder(mc.f_91074_);
        if (skill == null) return;
        LocalPlayer player = mc.f_91074_;
        // Runs at the start of each render tick so that velocity, position and both pairs of
        // previous coordinates match the skill entity before the frame interpolates. This leaves
        // no drift between frames, and fall distance is reset as well.
        player.m_20256_(Vec3.f_82478_);
        player.m_6034_(skill.m_20185_(), skill.m_20186_(), skill.m_20189_());
        player.f_19854_ = player.f_19790_ = skill.m_20185_();
        player.f_19855_ = player.f_19791_ = skill.m_20186_();
        player.f_19856_ = player.f_19792_ = skill.m_20189_();
        player.f_19789_ = 0F;
        player.f_19864_ = false;
    }

    public static boolean held(Entity entity) {
        return holder(entity) != null;
    }

    private static ChiyouExterminationEntity holder(Entity entity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || entity == null) return null;
        // Builds a zero-size box at the entity, grown 48 blocks each way. The loop returns the
        // first entity whose lockingEntity accepts this one, or null when none does.
        AABB box = new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(48.0);
        for (ChiyouExterminationEntity skill : mc.f_91073_.m_6443_(
                ChiyouExterminationEntity.class, box,
                candidate -> candidate.lockingEntity(entity))) {
            return skill;
        }
        return null;
    }
}
