/*
 * Applies the effects of four Curios accessories to server players through NeoForge listeners
 * registered by init. The high-priority pre-damage hook scales outgoing damage, and the
 * post-damage hook records the confirmed hit and advances the Mobius hit counter, so a critical
 * chosen before damage is the same one counted after it. All per-player state lives in one
 * compound under SAVE in the player's persistent data, shared by the three handlers, and the tick
 * handler keeps the renewal charge there. A clone listener carries that compound to the new player
 * object when the clone is not caused by death.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

final class EchoAccessoryEffects {
    /**
     * Key of the compound that holds LastAttack, Hits and Renewal for one player.
     */
    private static final String SAVE = "terraria_echoes:accessories";

    /**
     * Call once only; registering these listeners twice would apply every bonus and every counter
     * step twice.
     */
    static void init() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, EchoAccessoryEffects::damage);
        NeoForge.EVENT_BUS.addListener(EchoAccessoryEffects::confirmed);
        NeoForge.EVENT_BUS.addListener(EchoAccessoryEffects::tick);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> {
            // After a death nothing is copied, so the new player starts with empty counters.
            if (e.isWasDeath()) return;
            // copy() keeps the new player from sharing a tag object with the discarded one.
            e.getEntity().getPersistentData().put(SAVE, e.getOriginal().getPersistentData().getCompound(SAVE).copy());
        });
    }

    /**
     * Only a non-cosmetic, active slot counts; a dead or spectating player, or one without a
     * Curios inventory, never counts as wearing the item.
     */
    static boolean equipped(ServerPlayer player, Item item) {
        return player.isAlive() && !player.isSpectator() && CuriosApi.getCuriosInventory(player)
            .map(h -> h.findCurios(item).stream().anyMatch(r -> !r.slotContext().cosmetic()
                && h.isSlotActive(r.slotContext().identifier(), r.slotContext().index())))
            .orElse(false);
    }

    /**
     * The compound is stored before it is returned so later putInt and putLong calls land in
     * persistent data and not in a detached empty tag.
     */
    private static CompoundTag data(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        if (!root.contains(SAVE)) root.put(SAVE, new CompoundTag());
        return root.getCompound(SAVE);
    }

    /**
     * Counts direct melee by the player or any projectile the player owns, and returns null while
     * GuardianHeartEffects.reflecting() is true, so such damage gets no bonus.
     */
    private static ServerPlayer attacker(DamageSource source) {
        if (GuardianHeartEffects.reflecting()) return null;
        if (!(source.getEntity() instanceof ServerPlayer p)) return null;
        return source.getDirectEntity() == p || source.getDirectEntity() instanceof Projectile ? p : null;
    }

    /**
     * Several targets hit in one game tick share a single tick value, so they count as one attack
     * in the Mobius cycle.
     */
    private static boolean newAttack(ServerPlayer p, CompoundTag tag) {
        return !tag.contains("LastAttack") || tag.getLong("LastAttack") != p.level().getGameTime();
    }

    /**
     * Bonuses add up and the Mobius critical multiplies the sum: avengerDamage 0.1, sunDamage 0.2
     * and critical 2.0 give (1 + 0.1 + 0.2) * 2 = 2.6 times the damage before BossNumbers.damage.
     */
    private static void damage(LivingDamageEvent.Pre event) {
        ServerPlayer p = attacker(event.getSource());
        // Self-inflicted and zero damage get no bonus.
        if (p == null || event.getEntity() == p || event.getNewDamage() <= 0) return;
        EchoAccessoryConfig c = EchoAccessoryConfig.current;
        CompoundTag tag = data(p);
        double scale = 1.0D;
        if (c.avenger() && equipped(p, GeneratedMod.AVENGER_EMBLEM.get())) scale += c.avengerDamage();
        // The sunstone needs daytime and open sky at the player's block position.
        if (c.sunstone() && equipped(p, GeneratedMod.SUNSTONE.get())
                && p.level().isDay() && p.level().canSeeSky(p.blockPosition())) scale += c.sunDamage();
        // Reads Hits before confirmed() advances it, and LastAttack is only written after damage,
        // so a second target in the same tick cannot also roll a critical.
        if (c.mobius() && equipped(p, GeneratedMod.MOBIUS_RING.get()) && newAttack(p, tag)
                && MobiusCycle.critical(tag.getInt("Hits"), c.hits())) scale *= c.critical();
        event.setNewDamage(BossNumbers.damage(event.getNewDamage() * scale));
    }

    /**
     * Repeats the critical test on the not-yet-advanced Hits value, so the particles and sound
     * match the multiplier that damage() already applied.
     */
    private static void confirmed(LivingDamageEvent.Post event) {
        ServerPlayer p = attacker(event.getSource());
        if (p == null || event.getEntity() == p || event.getNewDamage() <= 0) return;
        EchoAccessoryConfig c = EchoAccessoryConfig.current;
        CompoundTag tag = data(p);
        if (!c.mobius() || !equipped(p, GeneratedMod.MOBIUS_RING.get()) || !newAttack(p, tag)) return;
        // Storing the tick first makes later hits in this tick fail newAttack in both handlers.
        tag.putLong("LastAttack", p.level().getGameTime());
        int confirmed = tag.getInt("Hits");
        boolean critical = MobiusCycle.critical(confirmed, c.hits());
        tag.putInt("Hits", MobiusCycle.confirm(confirmed, c.hits()));
        if (critical) {
            LivingEntity target = event.getEntity();
            // Particles are centred at half the target's bounding-box height.
            p.serverLevel().sendParticles(ParticleTypes.CRIT, target.getX(),
                target.getY() + target.getBbHeight() * 0.5D, target.getZ(), 14, 0.35D, 0.45D, 0.35D, 0.12D);
            // playNotifySound plays only for this player.
            p.playNotifySound(SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.65F, 1.25F);
        }
    }

    /**
     * The charge rises by one per tick while the band is worn; with renewalTicks 100 the player
     * heals on the 100th tick and the charge returns to 0. Without the band the charge is left as
     * it is and resumes later.
     */
    private static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        EchoAccessoryConfig c = EchoAccessoryConfig.current;
        CompoundTag tag = data(p);
        if (c.renewal() && equipped(p, GeneratedMod.RENEWAL_BAND.get())) {
            int charge = tag.getInt("Renewal") + 1;
            if (charge >= c.renewalTicks()) {
                p.heal((float) c.healing());
                charge = 0;
            }
            tag.putInt("Renewal", charge);
        }
    }
}
