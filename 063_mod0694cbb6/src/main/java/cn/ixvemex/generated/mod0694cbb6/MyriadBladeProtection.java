/*
 * Shields the blades held by a live, server-side myriad boss from damage and breaking. protectHeld
 * links each held blade's state to the boss and repairs it. protectedState and protectedStack
 * later say whether a state still belongs to a living boss that is holding it. Map keys and boss
 * references are both weak, so the map keeps neither states nor boss alive.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.world.item.ItemStack;

public final class MyriadBladeProtection {
    /**
     * Every access locks on the map itself, since WeakHashMap is not thread-safe.
     */
    private static final Map<ISlashBladeState, WeakReference<MyriadSwordBoss>> HOLDERS = new WeakHashMap<>();

    public static void protectHeld(MyriadSwordBoss boss) {
        if (boss == null
                || boss.m_9236_().f_46443_ || !boss.m_6084_() || boss.m_213877_()) {
            return;
        }
        bind(boss, boss.m_21205_());
        bind(boss, boss.m_21206_());
    }

    private static void bind(MyriadSwordBoss boss, ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemSlashBlade)) {
            return;
        }
        BladeCompat.state(stack).ifPresent(state -> {
            synchronized (HOLDERS) {
                HOLDERS.put(state, new WeakReference<>(boss));
            }
            if (state.getDamage() != 0) {
                state.setDamage(0);
            }
            if (state.isBroken()) {
                state.setBroken(false);
            }
        });
    }

    public static boolean protectedState(ISlashBladeState state) {
        WeakReference<MyriadSwordBoss> reference;
        synchronized (HOLDERS) {
            reference = HOLDERS.get(state);
        }
        MyriadSwordBoss boss = reference == null ? null : reference.get();
        // A stored entry is not enough: the boss must still be alive, not removed, server-side,
        // and holding this very state instance in one of its hands.
        return boss != null && !boss.m_9236_().f_46443_ && boss.m_6084_()
                && !boss.m_213877_()
                && (BladeCompat.state(boss.m_21205_()).orElse(null) == state
                || BladeCompat.state(boss.m_21206_()).orElse(null) == state);
    }

    public static boolean protectedStack(ItemStack stack) {
        return !stack.m_41619_() && BladeCompat.state(stack)
                .map(MyriadBladeProtection::protectedState).orElse(false);
    }

    private MyriadBladeProtection() { }
}
