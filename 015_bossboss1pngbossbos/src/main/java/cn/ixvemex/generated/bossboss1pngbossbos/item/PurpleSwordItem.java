package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.BloodArmorEvents;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

public class PurpleSwordItem extends SwordItem {
    /** Right-click purge radius around the wielder. */
    public static final double PURGE_RADIUS = 128.0;

    /** True damage dealt by a purple sword hit. */
    public static final float TRUE_DAMAGE = 999999.0F;

    /** Dedicated damage type used for everything the purple sword kills. */
    public static final ResourceKey<DamageType> PURGE_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("boss_boss_1_png_boss_bos", "purple_sword_purge"));

    public PurpleSwordItem(Item.Properties properties) {
        // Attack damage bonus added to the netherite tier base.
        super(Tiers.NETHERITE, 999994, -2.4F, properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Returning false keeps the dropped item from being destroyed by any damage source.
     */
    public boolean m_41386_(DamageSource source) {
        return false;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Applies true damage on top of the vanilla hit; the attack event usually cancels that hit
        // first.
        if (!attacker.m_9236_().f_46443_) {
            applyTrueDamage(target, TRUE_DAMAGE, attacker);
        }
        return true;
    }

    /**
     * One dedicated source for everything the purple sword does to living
     * things.
     */
    public static net.minecraft.world.damagesource.DamageSource purgeSource(Level level, Entity attacker) {
        Registry<DamageType> types = level.m_9598_().m_175515_(Registries.f_268580_);
        return new DamageSource(types.m_246971_(PURGE_DAMAGE), attacker);
    }

    /**
     * Deal true damage to a single entity. Used by the item hit and by the
     * attack event, so players and {@link LivingEntity}s are handled the same
     * way in both.
     *
     * <p>Health is overwritten directly instead of going through {@code hurt},
     * so armour and damage immunities do not reduce it. If the health does not
     * actually drop, the target is killed outright. The two bosses handle the
     * damage themselves.
     */
    public static void applyTrueDamage(LivingEntity target, float amount, Entity attacker) {
        Level other = target.m_9236_();
        // Client side, removed or dead targets, and zero, negative, NaN or infinite amounts are
        // ignored.
        if (other.f_46443_ || target.m_213877_() || !target.m_6084_() || amount <= 0.0F
                || !Float.isFinite(amount)) {
            return;
        }

        // Creative/spectator players are untouchable even by true damage.
        if (target instanceof ServerPlayer want && (want.m_7500_() || want.m_5833_())) {
            return;
        }

        // Clearing invulnerability ticks lets rapid repeated hits all land.
        target.f_19802_ = 0;
        if (attacker instanceof LivingEntity living) {
            target.m_6703_(living);
        }

        // Broadcast the hit with the sword's own damage source.
        other.m_269196_(target, purgeSource(other, attacker));

        // Bosses receive the amount directly and skip the health overwrite and game event below.
        if (target instanceof NailongBeast beast) {
            beast.purpleTrueDamage(amount, attacker);
            return;
        }
        if (target instanceof MoonRainbowWarden warden) {
            warden.purpleTrueDamage(amount, attacker);
            return;
        }
        // A full blood armour set may reduce or block the damage.
        float trueDamage = amount;
        // Only a full set on a server player reduces the damage; a result of zero or less cancels
        // the hit entirely.
        if (target instanceof ServerPlayer wearer
                && BloodArmorItems.isFullSet(wearer)) {
            trueDamage = BloodArmorEvents.desperateCap(wearer, trueDamage);
            trueDamage = BloodArmorEvents.firstStrikeGuard(wearer, trueDamage, attacker);
            if (trueDamage <= 0.0F) {
                return;
            }
        }

        float before = target.m_21223_();
        float after = before - trueDamage;
        // Example: 20 health minus 999999 is negative, so the target is killed rather than set to
        // a negative health.
        if (after <= 0.0F) {
            kill(target, attacker);
            return;
        } else {
            target.m_21153_(after);
            // If health didn't actually drop (some mods gate set Health), fall
            // back to a forced kill.
            if (target.m_21223_() >= before) {
                kill(target, attacker);
            }
        }
        // Emit the entity damage game event.
        target.m_146850_(GameEvent.f_223706_);
    }

    private static void kill(LivingEntity target, Entity attacker) {
        // Health is read back afterwards because the set may not take effect.
        target.m_21153_(0.0F);
        if (target.m_21223_() > 0.0F) {
            // Health could not be zeroed: remove the entity directly.
            target.f_20919_ = 0;
            if (target instanceof NailongBeast beast) {
                beast.forcePurge();
            } else if (target instanceof MoonRainbowWarden warden) {
                warden.forcePurge();
            } else {
                // Bosses use their own purge; any other entity is removed with the kill removal
                // reason.
                target.m_146870_();
            }
            return;
        }
        // die is called only after health actually reached zero, so death handling and drops use
        // the purge source.
        target.m_6667_(purgeSource(target.m_9236_(), attacker));
        // If something restored health during die, resetting death time keeps the state
        // consistent.
        if (target.m_21223_() > 0.0F) {
            target.f_20919_ = 0;
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            purgeAround(player);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11860_, player.m_5720_(), 1.2F, 1.8F);
            player.m_21011_(hand, true);
        }
        // On the client the result is success for the swing animation; on the server it is
        // consume.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Forcibly remove every entity inside {@link #PURGE_RADIUS} of the caster,
     * except the caster. The bosses are purged through their own handling.
     *
     * @return how many entities were purged
     */
    public static int purgeAround(Player caster) {
        Level level = caster.m_9236_();
        // Box grows the caster's bounds by 128 blocks on each axis, so this is a cube, not a
        // sphere.
        AABB box = caster.m_20191_().m_82377_(PURGE_RADIUS, PURGE_RADIUS, PURGE_RADIUS);
        int count = 0;
        // Living entities are included even if already dead so corpses are cleared too.
        for (Entity entity : level.m_6249_(caster, box, e -> e.m_6084_() || e instanceof LivingEntity)) {
            // Compares UUIDs as well as identity in case another entity object shares the caster's
            // UUID.
            if (entity == caster || entity.m_20148_().equals(caster.m_20148_())) {
                continue;
            }
            forceRemove(entity, caster);
            count++;
        }
        return count;
    }

    public static void forceRemove(Entity entity, Player caster) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        if (entity == caster) {
            return;
        }
        if (entity instanceof NailongBeast beast) {
            beast.forcePurge();
            return;
        }
        if (entity instanceof MoonRainbowWarden warden) {
            warden.forcePurge();
            return;
        }
        if (entity instanceof Player other) {
            // Players are only killed, never discarded, so they can respawn.
            other.m_6074_();
            return;
        }
        if (entity instanceof LivingEntity living) {
            living.m_6074_();
        }
        entity.m_146870_();
        // Discard runs only when kill did not already remove the entity.
        if (entity.m_213877_()) {
            return;
        }
        entity.m_142467_(Entity.RemovalReason.DISCARDED);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(DynamicTooltip.rainbow(Component.m_237115_("item.boss_boss_1_png_boss_bos.purple_sword.desc"), 0));
    }
}
