/*
 * Computes glow durations and applies the glowing effect, lengthening it for accessories held as
 * suppliers. setAccessories must run first; until then, or when a supplier yields null or
 * f_41852_, every accessory check reports nothing equipped. applySkillGlow adds the caster's
 * extensionTicks to its base duration, while hasGloves and extendGlow are standalone checks for
 * callers.
 */
package cn.ixvemex.generated.stardust;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Glowing-effect helpers and the accessories that lengthen it.
 */
public final class StardustGlow
{
    public static final int EXTENSION_TICKS = 20;
    public static final int GLOVES_TICKS = 20;

    /**
     * Held as suppliers so items are resolved only when checked, after registration.
     */
    private static Supplier<Item> pendant;
    private static Supplier<Item> bracelet;
    private static Supplier<Item> gloves;

    private StardustGlow() {}

    static void setAccessories(final Supplier<Item> pendantRef, final Supplier<Item> braceletRef,
                               final Supplier<Item> glovesRef)
    {
        pendant = pendantRef;
        bracelet = braceletRef;
        gloves = glovesRef;
    }

    /** Resolves an accessory reference; null if unset, missing or air. */
    private static Item get(final Supplier<Item> ref)
    {
        if (ref == null)
        {
            return null;
        }
        final Item item = ref.get();
        return item != null && item != Items.f_41852_ ? item : null;
    }

    /** Extra glow ticks from the equipped pendant and bracelet. */
    public static int extensionTicks(final LivingEntity wearer)
    {
        // Each matching accessory adds EXTENSION_TICKS: with both worn the result is 40, so
        // applySkillGlow with base 100 applies 140 ticks.
        int ticks = 0;
        final Item pendantItem = get(pendant);
        if (pendantItem != null && CuriosCompat.hasEquippedItem(wearer, pendantItem))
        {
            ticks += EXTENSION_TICKS;
        }
        final Item braceletItem = get(bracelet);
        if (braceletItem != null && CuriosCompat.hasEquippedItem(wearer, braceletItem))
        {
            ticks += EXTENSION_TICKS;
        }
        return ticks;
    }

    public static boolean hasGloves(final LivingEntity wearer)
    {
        final Item glovesItem = get(gloves);
        return glovesItem != null && CuriosCompat.hasEquippedItem(wearer, glovesItem);
    }

    public static void applySkillGlow(final LivingEntity caster, final LivingEntity target, final int baseTicks)
    {
        final int ticks = baseTicks + extensionTicks(caster);
        // Amplifier 0, not ambient, particles hidden, icon shown; the effect goes on the target
        // but its bonus comes from the caster's accessories.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false, true));
    }

    /** Lengthens an already active glow; does nothing if there is none. */
    public static void extendGlow(final LivingEntity target, final int extraTicks)
    {
        final MobEffectInstance current = target.m_21124_(MobEffects.f_19619_);
        if (current != null && extraTicks > 0)
        {
            // Rebuilds from the current effect: 60 ticks left plus 20 gives 80, keeping the
            // amplifier and the last two flags, while ambient is always false.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19619_, current.m_19557_() + extraTicks,
                    current.m_19564_(), false, current.m_19572_(), current.m_19575_()));
        }
    }
}
