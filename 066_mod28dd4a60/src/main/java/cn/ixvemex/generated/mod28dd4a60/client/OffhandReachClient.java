package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.DualWieldConfig;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.Nullable;

/** Offhand attack reach and target picking on the client. */
public final class OffhandReachClient {

    private OffhandReachClient() {}

    /**
     * The offhand attack range: the player's reach with the mainhand item's reach modifiers swapped
     * for the offhand item's, with the config value as a floor.
     */
    public static double derivedReach(LocalPlayer player) {
        // Config value is the floor; the result is never below it.
        double configured = DualWieldConfig.OFFHAND_ATTACK_REACH.get();
        Attribute reachAttribute = ForgeMod.ENTITY_REACH.get();
        double currentMainhandReach = player.getEntityReach()
                - itemReachDelta(player.m_21205_(), reachAttribute)
                + itemReachDelta(player.m_21206_(), reachAttribute);
        return Math.max(configured, currentMainhandReach);
    }

    /** Sum of the stack's main-hand ADDITION modifiers on the reach attribute. */
    private static double itemReachDelta(ItemStack stack, Attribute reachAttribute) {
        if (stack.m_41619_()) return 0.0;
        double delta = 0.0;
        for (Map.Entry<Attribute, AttributeModifier> entry :
                stack.m_41638_(EquipmentSlot.MAINHAND).entries()) {
            if (entry.getKey() == reachAttribute
                    && entry.getValue().m_22217_() == AttributeModifier.Operation.ADDITION) {
                delta += entry.getValue().m_22218_();
            }
        }
        return delta;
    }

    /**
     * Who an offhand swing would hit at {@code reach}: first the entity under the crosshair if it is
     * within reach, otherwise the first pickable entity along the look direction within reach.
     */
    @Nullable
    public static Entity pickTarget(Minecraft mc, LocalPlayer player, double reach) {
        // !(reach > 0) also rejects NaN.
        if (mc.f_91073_ == null || player.m_5833_() || !(reach > 0.0)) return null;
        Vec3 eye = player.m_146892_();
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.ENTITY) {
            Entity direct = ((EntityHitResult) mc.f_91077_).m_82443_();
            // The crosshair target wins when within reach, even if another entity lies nearer on
            // the ray.
            if (usable(direct, player) && withinReach(direct, eye, reach)) return direct;
        }
        Vec3 lookVec = player.m_20252_(1f);
        Vec3 end = eye.m_82520_(lookVec.f_82479_ * reach, lookVec.f_82480_ * reach, lookVec.f_82481_ * reach);
        AABB box = player.m_20191_()
                .m_82369_(lookVec.m_82490_(reach))
                .m_82377_(1.0, 1.0, 1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, eye, end, box, entity -> !entity.m_5833_() && entity.m_6087_() && entity.m_6084_(), reach * reach);
        return hit != null && usable(hit.m_82443_(), player) ? hit.m_82443_() : null;
    }

    private static boolean usable(@Nullable Entity target, LocalPlayer player) {
        return target != null && target != player && target.m_6084_();
    }

    private static boolean withinReach(Entity target, Vec3 eye, double reach) {
        // Distance to the inflated hitbox's nearest point is used, not to the centre, so large
        // entities count as in reach sooner.
        return target.m_20191_().m_82400_(target.m_6143_()).m_272282_(eye) <= reach * reach;
    }
}
