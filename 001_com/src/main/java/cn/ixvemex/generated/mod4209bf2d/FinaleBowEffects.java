/*
 * Forge event handlers that give bows carrying a true ASCENDED flag a faster draw, heavier arrows,
 * their own attribute modifiers and tooltip, plus two public helpers for resolving arrow hits.
 * When an arrow from a server player's bow first joins a level, shoot marks it and, for an
 * ascended bow, stores a one-item copy of the bow on the arrow and scales the arrow's value.
 * strikeWeapon later reads that copy to decide which weapon a hurt event belongs to. riftStrike
 * calls an external strike method by reflection while the triggering damage source sits in a
 * thread-local, so hurt events raised inside that call can be traced back to the original shot by
 * strikeWeapon.
 */
package cn.ixvemex.generated.mod4209bf2d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "eternity")
public final class FinaleBowEffects {
    /**
     * Boolean flag read from the bow stack's tag data; the other two keys live in the arrow's
     * persistent data.
     */
    private static final String ASCENDED = "EternityFinaleAscended";
    private static final String SHOT = "EternityFinaleBowShot";
    private static final String WEAPON = "EternityFinaleBowWeapon";
    private static final double DAMAGE_MULTIPLIER = 4.0D;
    /**
     * Damage type that strikeWeapon treats as a possible nested rift hit.
     */
    private static final ResourceKey<DamageType> REND_DAMAGE = ResourceKey.m_135785_(
        Registries.f_268580_,
        new ResourceLocation("eternity", "rend")
    );
    // Resolves the rift strike entry point lazily, on first use.
    private static final class RiftBridge {
        private static final Method STRIKE = findStrike();

        /**
         * getMethod only finds a public method, and invoke later passes a null receiver, so the
         * target must be static with exactly this parameter list; a failed lookup surfaces as an
         * ExceptionInInitializerError on the first riftStrike call.
         */
        private static Method findStrike() {
            try {
                return Class.forName("com.brisarel.Riftstring")
                    .getMethod(
                        "strike",
                        ServerPlayer.class,
                        LivingEntity.class,
                        ServerLevel.class,
                        float.class,
                        boolean.class
                    );
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("无法连接裂弦伤害接口", exception);
            }
        }
    }
    // Original damage source of the hit currently being converted into a rift strike.
    private static final ThreadLocal<DamageSource> CONVERTED_SHOT = new ThreadLocal<>();

    private FinaleBowEffects() {
    }

    /**
     * True only when the item is a BowItem, the stack has tag data, and that data holds ASCENDED
     * as true; a missing tag stops the chain before any read.
     */
    private static boolean ascendedBow(ItemStack stack) {
        return stack.m_41720_() instanceof BowItem
            && stack.m_41782_()
            && stack.m_41783_().m_128471_(ASCENDED);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void charge(LivingEntityUseItemEvent.Tick event) {
        // Removing one extra tick per tick makes the remaining use time fall by two instead of
        // one, so a draw that takes 20 ticks finishes in 10; the guard stops this handler from
        // taking the count below 1 itself.
        if (ascendedBow(event.getItem()) && event.getDuration() > 1) {
            event.setDuration(event.getDuration() - 1);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void shoot(EntityJoinLevelEvent event) {
        // Only a server-side arrow spawned fresh, not loaded from disk, with a ServerPlayer owner
        // passes; the flags checked on the level and the arrow also end it early.
        if (event.getLevel().f_46443_
            || event.loadedFromDisk()
            || !(event.getEntity() instanceof AbstractArrow arrow)
            || arrow.m_36795_()
            || !(arrow.m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data = arrow.getPersistentData();
        // An arrow that already carries SHOT was handled on an earlier join and must not be scaled
        // twice.
        if (data.m_128441_(SHOT)) {
            return;
        }
        // The bow being drawn is taken from the player's current use item, not the main hand.
        ItemStack weapon = player.m_21211_();
        if (!(weapon.m_41720_() instanceof BowItem)) {
            return;
        }
        // SHOT is written before the ascended check, so every bow arrow is examined once, ascended
        // or not.
        data.m_128379_(SHOT, true);
        if (!ascendedBow(weapon)) {
            return;
        }
        // A copy with count 1 stores only the bow's identity and tags, leaving the player's stack
        // untouched.
        ItemStack snapshot = weapon.m_41777_();
        snapshot.m_41764_(1);
        data.m_128365_(WEAPON, snapshot.m_41739_(new CompoundTag()));
        // Multiplies the arrow's value by DAMAGE_MULTIPLIER, so 2.0 becomes 8.0, the +300% named
        // in the tooltip.
        arrow.m_36781_(arrow.m_36789_() * DAMAGE_MULTIPLIER);
    }
    /**
     * Picks the stack a hit is attributed to: the arrow's stored bow copy, the empty stack for an
     * arrow without one, or the player's held item for any non-arrow hit.
     */
    public static ItemStack strikeWeapon(ServerPlayer player, LivingHurtEvent event) {
        DamageSource source = event.getSource();
        DamageSource converted = CONVERTED_SHOT.get();
        // A nested REND_DAMAGE hit from the same attacker, raised while riftStrike runs, is
        // swapped for the original shot so its arrow and stored bow are found.
        if (converted != null
            && source.m_7639_() == converted.m_7639_()
            && source.m_276093_(REND_DAMAGE)) {
            source = converted;
        }
        if (source.m_7640_() instanceof AbstractArrow arrow) {
            CompoundTag data = arrow.getPersistentData();
            return data.m_128441_(WEAPON)
                ? ItemStack.m_41712_(data.m_128469_(WEAPON))
                : ItemStack.f_41583_;
        }
        return player.m_21205_();
    }
    public static boolean riftStrike(
        ServerPlayer player,
        LivingEntity target,
        ServerLevel level,
        float damage,
        boolean pureTear,
        LivingHurtEvent event
    ) {
        // Saving and restoring the previous value lets riftStrike nest: an inner call restores the
        // outer source rather than wiping it.
        DamageSource previous = CONVERTED_SHOT.get();
        CONVERTED_SHOT.set(event.getSource());
        try {
            return (Boolean) RiftBridge.STRIKE.invoke(null, player, target, level, damage, pureTear);
        } catch (InvocationTargetException exception) {
            // Unwraps the reflective wrapper so unchecked exceptions and errors from strike
            // propagate unchanged; only checked causes are wrapped.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("裂弦伤害执行失败", cause);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("无法调用裂弦伤害接口", exception);
        } finally {
            // Removing the value when nothing was set before keeps a stale source from leaking
            // into later hurt events on this thread.
            if (previous == null) {
                CONVERTED_SHOT.remove();
            } else {
                CONVERTED_SHOT.set(previous);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attributes(ItemAttributeModifierEvent event) {
        if (!ascendedBow(event.getItemStack())) {
            return;
        }
        for (Attribute attribute : new Attribute[] {
            Attributes.f_22281_,
            Attributes.f_22283_
        }) {
            // Iterating a copy lets removeModifier change the underlying collection during the
            // loop without a concurrent modification failure.
            for (AttributeModifier modifier : new ArrayList<>(event.getModifiers().get(attribute))) {
                // Only the two named modifiers are dropped from each of the two attributes,
                // matched by the value m_22214_ returns; other modifiers stay.
                if (modifier.m_22214_().equals("eternity.finale.mainhand.attack")
                    || modifier.m_22214_().equals("eternity.finale.mainhand.speed")) {
                    event.removeModifier(attribute, modifier);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Any stack of this item gets the line, whether or not it is an ascended bow; a stack that
        // is both gets this line and the ones below.
        if (id != null && id.toString().equals("eternity:eternal_finale")) {
            event.getToolTip().add(
                Component.m_237113_("弓专属升华：箭矢伤害 +300%，蓄力速度 +100%；享受相同追击与回血。")
                    .m_130940_(ChatFormatting.AQUA)
            );
        }
        if (!ascendedBow(stack)) {
            return;
        }
        // The replaced line is found by its text prefix, so changing that text elsewhere would
        // leave it in place.
        event.getToolTip().removeIf(
            line -> line.getString().startsWith("主手持有：+300% 近战伤害")
        );
        event.getToolTip().add(
            Component.m_237113_("终章弓 · 箭矢伤害 +300%，蓄力速度 +100%")
                .m_130940_(ChatFormatting.AQUA)
        );
        event.getToolTip().add(
            Component.m_237113_("箭矢命中：追加目标最大生命 15% 伤害，回复自身最大生命 5%")
                .m_130940_(ChatFormatting.AQUA)
        );
        event.getToolTip().add(
            Component.m_237113_("追击与近战共用 0.5 秒冷却；不对玩家及友方触发，仍受防御影响")
                .m_130940_(ChatFormatting.GRAY)
        );
    }
}
