/*
 * Adds a pose button to container screens whose menu class name starts with the modulargolems
 * package prefix and whose golem is accepted by GolemCompatHooks. Pressing the button replaces the
 * screen with WeaponPoseScreen and keeps the old screen as its parent. The golem is read by
 * reflection from a public instance field of the menu, and the chosen field is cached for the last
 * menu class seen. attach wraps every check, so any failure only logs a debug message.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.AnimConfig;
import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * 在魔像的装备菜单打开时挂上「姿态」按钮；点开 {@link WeaponPoseScreen}。
 * <p>以类名前缀识别 modulargolems 的菜单，并通过反射取出魔像，不 import 那些类。
 */
public final class WeaponPoseButtonHook {

    /** 魔像装备菜单的类前缀识别依据。 */
    private static final String MG_MENU_HINT = "dev.xkmc.modulargolems";

    /** 菜单类中的魔像字段，按类缓存一次。 */
    private static Class<?> resolvedMenuClass;
    /**
     * The cache holds only one class, so switching between two menu classes rescans on each
     * switch. A null result is cached too, so a class without a usable field is not rescanned on
     * every open.
     */
    private static Field golemField;

    private WeaponPoseButtonHook() {
    }

    /**
     * 装备菜单出现时往界面里挂入口按钮（受配置项 SHOW_WEAPON_POSE_BUTTON 控制）。
     */
    public static void attach(Screen screen, Consumer<GuiEventListener> adder) {
        try {
            attachInner(screen, adder);
        } catch (Throwable t) {
            // 任何识别/反射异常都吞掉、不影响其它界面
            GolemCompatHooks.debug("装备界面挂姿态按钮失败: %s", t);
        }
    }

    private static void attachInner(Screen screen, Consumer<GuiEventListener> adder) {
        // Only an explicit TRUE passes, so an unset option also hides the button.
        if (!Boolean.TRUE.equals(AnimConfig.SHOW_WEAPON_POSE_BUTTON.get())) return;
        if (!(screen instanceof AbstractContainerScreen<?> container)) return;
        AbstractContainerMenu menu = container.m_6262_();
        // A null menu, or any class outside the prefix, stops here before any reflection runs.
        if (menu == null || !menu.getClass().getName().startsWith(MG_MENU_HINT)) return;

        Mob golem = findGolem(menu);
        if (golem == null || !GolemCompatHooks.isTargetGolem(golem)) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return; // 防御：无世界不挂

        // 位置相对容器界面左上角 (139, 24)
        WeaponPoseButton btn = new WeaponPoseButton(
                container.getGuiLeft() + 139, container.getGuiTop() + 24,
                b -> open(screen, golem));
        btn.m_257544_(Tooltip.m_257550_(Component.m_237115_("mod_68c4e07a.pose.button.tip")));
        adder.accept(btn);
    }

    /** 替换当前 Screen 为姿态调整界面，原界面作为父界面传入。 */
    private static void open(Screen parent, Mob golem) {
        Minecraft.m_91087_().m_91152_(new WeaponPoseScreen(parent, golem));
    }

    /** 从菜单实例反射出魔像：优先按字段名 {@code golem}，失败回退到首个 public LivingEntity 字段。 */
    private static Mob findGolem(AbstractContainerMenu menu) {
        Class<?> menuClass = menu.getClass();
        if (menuClass != resolvedMenuClass) {
            resolvedMenuClass = menuClass;
            golemField = resolveGolemField(menuClass);
        }
        Field f = golemField;
        if (f == null) return null;
        try {
            Object value = f.get(menu);
            // A field holding null, or a LivingEntity that is not a Mob, gives null, and no button
            // is added.
            return value instanceof Mob mob ? mob : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Both passes walk from the menu class up through its superclasses and stop before Object or
     * any class under net.minecraft. The first pass looks for a field named golem; the second
     * takes the first qualifying field of any name. Subclass fields are checked before parent
     * fields.
     */
    private static Field resolveGolemField(Class<?> menuClass) {
        // 优先：本类及父类中名为 "golem" 的字段
        for (Class<?> c = menuClass; c != null && c != Object.class
                && !c.getName().startsWith("net.minecraft"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (isLivingEntityField(f) && "golem".equals(f.getName())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        // 回退：向上扫描（遇到 net.minecraft 类为止），找第一个 public 非静态的 LivingEntity 实例字段
        for (Class<?> c = menuClass; c != null && c != Object.class
                && !c.getName().startsWith("net.minecraft"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (isLivingEntityField(f)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * A field qualifies if it is public, non-static and typed LivingEntity or a subtype, so a
     * field declared as a narrower golem type also matches.
     */
    private static boolean isLivingEntityField(Field f) {
        return Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())
                && LivingEntity.class.isAssignableFrom(f.getType());
    }
}
