/*
 * The Long Night sword keeps two NBT values on its stack: a release count that countRelease raises
 * until it reaches the configured threshold, then an unflawed flag that stops further counting.
 * Only an unflawed stack responds to use. On the server it picks the living entity closest to the
 * crosshair, strips its effects and foreign attribute modifiers through erase, reports the count
 * in the action bar and starts the item cooldown. If nothing was removed, no cooldown starts.
 */
package com.brisarel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 「长夜」。Holding it brings Nightfall (Nightfall). Each 「归一」 release made while holding it
 * counts towards its unflawed form (LastFluctuation); the unflawed blade gets 「事件删除」:
 * right-click (with sneak when long_night_erase_requires_sneak) erases what the picked target
 * carries, then the blade cools down for long_night_erase_cooldown_seconds.
 */
public class LongNightItem extends SwordItem {

    /**
     * Stack NBT keys; when absent they read as 0 and false.
     */
    public static final String TAG_RELEASES = "EternityLongNightReleases";
    public static final String TAG_UNFLAWED = "EternityLongNightUnflawed";

    public LongNightItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }

    public static int eraseCooldownSeconds() {
        return EternityConfig.LONG_NIGHT_ERASE_COOLDOWN_SECONDS.get();
    }

    public static boolean isUnflawed(ItemStack stack) {
        // Checks that a tag exists first, so a plain stack reads as flawed and no tag is added to
        // it.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_UNFLAWED);
    }

    /** Counts one release; true when this one reaches long_night_unflawed_releases. */
    public static boolean countRelease(ItemStack stack) {
        // Once the stack is unflawed, counting stops and the method returns false, so true is
        // returned only once per stack.
        if (isUnflawed(stack)) return false;
        int releases = stack.m_41784_().m_128451_(TAG_RELEASES) + 1;
        stack.m_41784_().m_128405_(TAG_RELEASES, releases);
        // With a threshold of 3, releases 1 and 2 return false and the third sets the flag and
        // returns true; a threshold of 1 or less makes the first release do so.
        if (releases < EternityConfig.LONG_NIGHT_UNFLAWED_RELEASES.get()) return false;
        stack.m_41784_().m_128379_(TAG_UNFLAWED, true);
        return true;
    }

    /** The living entity the player points at within long_night_erase_range, or null. */
    public static LivingEntity pick(Player player) {
        double range = EternityConfig.LONG_NIGHT_ERASE_RANGE.get();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        // Only entities within about 14 degrees of the look direction qualify (cos 14 deg is about
        // 0.97). The highest dot wins, so the entity closest to the crosshair beats a nearer one
        // at the edge of view.
        double bestDot = 0.97;
        // The search box is the player's box grown by range on every side, and the distance check
        // below trims it to a sphere measured from the eye.
        for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(range))) {
            if (e == player || !e.m_6084_()) continue;
            // Aims at the entity's mid-height rather than its feet.
            Vec3 to = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0).m_82546_(eye);
            if (to.m_82553_() > range) continue;
            double dot = to.m_82541_().m_82526_(look);
            // Line of sight is tested only for a candidate that would beat the current best.
            if (dot > bestDot && player.m_142582_(e)) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }

    /**
     * 「事件删除」: removes every effect on the target and every attribute modifier that is not
     * this mod's own (so Guixu's slowing compensation stays, as First Light's offset keeps it).
     * Returns how many things were removed.
     */
    public static int erase(LivingEntity target) {
        int removed = 0;
        // Iterates over a copy, because removing an effect changes the live collection.
        for (MobEffectInstance effect : new ArrayList<>(target.m_21220_())) {
            if (target.m_21195_(effect.m_19544_())) removed++;
        }
        // Every registered attribute is visited, and those the target does not have return null
        // and are skipped.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance inst = target.m_21051_(attribute);
            if (inst == null) continue;
            // Modifiers are collected first and removed afterwards, each by its UUID, so the
            // instance's collection is not changed while it is being iterated.
            List<AttributeModifier> foreign = new ArrayList<>();
            for (AttributeModifier m : inst.m_22122_()) {
                if (!FirstLightEvents.isOurModifierName(m.m_22214_())) foreign.add(m);
            }
            for (AttributeModifier m : foreign) {
                inst.m_22120_(m.m_22209_());
                removed++;
            }
        }
        return removed;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A flawed blade does nothing and returns pass.
        if (!isUnflawed(stack)) return InteractionResultHolder.m_19098_(stack);
        if (EternityConfig.LONG_NIGHT_ERASE_REQUIRES_SNEAK.get() && !player.m_6144_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // The client reports success without acting; pick and erase run only on the server.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);
        LivingEntity target = pick(player);
        if (target == null) return InteractionResultHolder.m_19098_(stack);
        int erased = erase(target);
        // An empty target costs no cooldown: the player only sees the dark grey message.
        if (erased <= 0) {
            player.m_5661_(Component.m_237110_("message.eternity.erase_empty", target.m_5446_())
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return InteractionResultHolder.m_19098_(stack);
        }
        // Seconds are converted to ticks at 20 per second, so for example 30 s gives a 600-tick
        // cooldown.
        player.m_36335_().m_41524_(this, eraseCooldownSeconds() * 20);
        player.m_5661_(Component.m_237110_("message.eternity.erase_done", target.m_5446_(), erased)
                .m_130940_(ChatFormatting.DARK_RED), true);
        return InteractionResultHolder.m_19090_(stack);
    }
}
