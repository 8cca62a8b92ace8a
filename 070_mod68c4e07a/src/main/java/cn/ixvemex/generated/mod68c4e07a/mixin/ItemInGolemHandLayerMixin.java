/*
 * Intercepts the event post inside the golem hand-item render layer. When the event is the golem
 * hand-render event for a target golem, it adjusts the PoseStack through WeaponPoseRender and,
 * with the alignment switch on, skips the post. Field lookups are done by reflection once per
 * event class and kept in static fields. isTargetGolemHandEvent must run before applyWeaponPose,
 * because only it fills those fields. Any reflection failure while checking the event falls back
 * to posting it unchanged.
 */
package cn.ixvemex.generated.mod68c4e07a.mixin;

import cn.ixvemex.generated.mod68c4e07a.AnimConfig;
import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;
import cn.ixvemex.generated.mod68c4e07a.client.WeaponPoseRender;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 姿态 C：反射取手持渲染事件字段，修 PoseStack。
 *
 * <p>命中主类（ItemInGolemHandLayer.m_117184_）里的 {@code IEventBus.post(Event)} 调用，
 * 用 {@link Redirect} 包这次调用：
 * <ol>
 *   <li>读事件字段：entity / stack / arm / pose（反射）；</li>
 *   <li>调 {@link WeaponPoseRender#apply} 修 PoseStack；</li>
 *   <li>开关开时不再 post 事件，开关关时照常 post。</li>
 * </ol>
 *
 * <p>反射项按事件类缓存，类不变时不再重新查找。
 */
@Mixin(targets = "dev.xkmc.modulargolems.content.entity.humanoid.ItemInGolemHandLayer")
public abstract class ItemInGolemHandLayerMixin {

    /**
     * The event is matched by class name, so the mixin needs no compile-time link to the event
     * class.
     */
    private static final String HAND_EVENT_CLASS =
        "dev.xkmc.modulargolems.events.event.GolemRenderItemInHandEvent";

    // 惰性解析一次：把事件类 + 字段反射塞进静态字段，运行时不再重复查找。
    private static Class<?> resolvedClass;
    /**
     * These four fields stay null until resolveFields runs, and they also stay null when the event
     * class lacks a public field of that name.
     */
    private static java.lang.reflect.Field ENTITY_FIELD;
    private static java.lang.reflect.Field STACK_FIELD;
    private static java.lang.reflect.Field ARM_FIELD;
    private static java.lang.reflect.Field POSE_FIELD;

    /**
     * 包 ItemInGolemHandLayer.m_117184_ 里 `EVENT_BUS.post(Event)` 那一下分发。
     *
     * <p><b>发射闸门</b>：包住原 post 调用，先读事件判是否目标魔像，命中则先修 PoseStack；
     * <b>命中且开关开 → 不调原 post、直接返回 false</b>，整个事件总线（含其他模组订阅者）都跳过，不发射；
     * <b>命中且开关关</b> → 照常 post；<b>未命中</b> → 全部照常 post
     * （不影响原模组渲染）。false = 「未被取消」。
     *
     * <p><b>放行旁路</b>：读 entity 失败 / 取不到字段 → 视为未命中，照常 post。
     */
    @Redirect(
        method = "m_117184_(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z",
            remap = false
        ),
        remap = false,
        require = 0
    )
    private boolean goleanimfix$handItemTransforms(IEventBus bus, Event event) {
        // The pose change is applied before the post decision, so it takes effect in both switch
        // states; only the post itself depends on the switch.
        boolean targetGolem = isTargetGolemHandEvent(event);
        if (targetGolem) {
            applyWeaponPose(event);
            if (Boolean.TRUE.equals(AnimConfig.ALIGN_GOLEM_WEAPON_TO_PLAYER.get())) {
                return false;
            }
        }
        return bus.post(event);
    }

    /** 判事件是目标魔像的手持渲染（只在类名命中时才读 entity，其它事件快失败）。 */
    private static boolean isTargetGolemHandEvent(Event event) {
        try {
            if (!HAND_EVENT_CLASS.equals(event.getClass().getName())) return false;
            resolveFields(event.getClass());
            // A missing entity field means the event cannot be checked, so it is treated as a
            // non-target and posted normally.
            if (ENTITY_FIELD == null) return false;
            Object entity = ENTITY_FIELD.get(event);
            return entity instanceof net.minecraft.world.entity.Mob mob && GolemCompatHooks.isTargetGolem(mob);
        } catch (Throwable t) {
            return false; // 反射炸 → 不抑制（保底原版渲染，不误伤）
        }
    }

    /** 反射拿 entity/stack/arm/pose，喂给 WeaponPoseRender.apply 修 PoseStack。 */
    private static void applyWeaponPose(Event event) {
        try {
            // A null field reads as null here, and the instanceof checks below then return without
            // touching the pose.
            Object entityObj = ENTITY_FIELD == null ? null : ENTITY_FIELD.get(event);
            Object stackObj = STACK_FIELD == null ? null : STACK_FIELD.get(event);
            Object armObj = ARM_FIELD == null ? null : ARM_FIELD.get(event);
            Object poseObj = POSE_FIELD == null ? null : POSE_FIELD.get(event);

            if (!(entityObj instanceof LivingEntity living)) return;
            if (!(stackObj instanceof ItemStack stack)) return;
            if (!(armObj instanceof HumanoidArm arm)) return;
            if (!(poseObj instanceof com.mojang.blaze3d.vertex.PoseStack pose)) return;

            WeaponPoseRender.apply(living, stack, arm, pose);
        } catch (Throwable t) {
            // Failures are only logged; the caller still decides whether to post, so with the
            // switch on a failed read leaves the event unposted and the pose unchanged.
            GolemCompatHooks.debug("读取手部渲染事件字段失败: %s", t);
        }
    }

    /** 事件类变化时把类对象 + 四个公有字段反射塞进静态字段。 */
    private static void resolveFields(Class<?> eventClass) {
        // Repeated events of the same class return here at once; a different class replaces all
        // four fields together.
        if (eventClass.equals(resolvedClass)) return;
        resolvedClass = eventClass;
        ENTITY_FIELD = publicField(eventClass, "entity");
        STACK_FIELD = publicField(eventClass, "stack");
        ARM_FIELD = publicField(eventClass, "arm");
        POSE_FIELD = publicField(eventClass, "pose");
    }

    private static java.lang.reflect.Field publicField(Class<?> cls, String name) {
        try {
            // getField finds only public fields, including inherited ones; any failure yields null
            // rather than an exception.
            return cls.getField(name);
        } catch (Throwable t) {
            return null;
        }
    }
}
