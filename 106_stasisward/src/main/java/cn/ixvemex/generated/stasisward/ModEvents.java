/*
 * Routes Forge game events into the mod's field, staff-ward, mark and armor logic, mostly only
 * when the level's f_46443_ check passes. Block-changing events such as explosions, mob block
 * breaking, trampling and griefing are filtered through FieldService and StasisStaffService
 * protection checks, and players are exempt from the block rules. Hurt, targeting and
 * projectile-impact events consult the staff ward at the player's box point or at the hit point.
 * Tick handlers drive FieldService once per level per server tick and the per-entity staff, glow
 * and mark updates, while armor set bonuses are re-applied every 40 player ticks. The class keeps
 * no state of its own: everything lives in the services or in entity persistent data.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "stasis_ward")
public final class ModEvents {

    private ModEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        StasisCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in two phases, so filtering to END makes FieldService.tick run once
        // per level per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) {
            FieldService.tick(level);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.f_46443_) return;
        // Positions removed from the list are not broken by the blast. The field filter runs on
        // any level that passes the f_46443_ check, while the staff-ward filter below needs a
        // ServerLevel.
        event.getAffectedBlocks().removeIf((BlockPos p) -> FieldService.protectsBlock(level, p));
        if (level instanceof ServerLevel server) {
            event.getAffectedBlocks().removeIf((BlockPos p) -> StasisStaffService.protectsStaffWardBlock(server, p));
        }
    }

    @SubscribeEvent
    public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        // Players are exempt, so only non-player entities are stopped from breaking blocks inside
        // a field.
        if (event.getEntity() instanceof Player) return;
        if (FieldService.protectsBlock(event.getEntity().m_9236_(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        Entity trampler = event.getEntity();
        if (trampler instanceof Player) return;
        if (FieldService.protectsBlock(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        Entity e = event.getEntity();
        if (e == null || e.m_9236_().f_46443_) return;
        if (e instanceof Player) return;
        BlockPos pos = e.m_20183_();
        // Either test is enough to deny: the entity's exact coordinates inside a protected point,
        // or its BlockPos being a protected block.
        if (FieldService.protectsPoint(e.m_9236_(), e.m_20185_(), e.m_20186_(), e.m_20189_())
                || FieldService.protectsBlock(e.m_9236_(), pos)) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        if (dying.m_9236_().f_46443_) return;
        if (dying.m_9236_() instanceof ServerLevel server) {
            FieldService.settleDeath(server, dying);
        }
    }

    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        // This handler also runs for projectiles loaded from disk, unlike the slime handler below.
        if (event.getEntity() instanceof Projectile projectile) {
            StasisStaffService.rememberLaunchOrigin(projectile);
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel server) {
            FieldService.flushOrphanDrops(server, event.getChunk().m_7697_());
        }
    }

    @SubscribeEvent
    public static void onSlimeJoin(EntityJoinLevelEvent event) {
        // Only newly added slimes are reset, and a slime reloaded from disk keeps its bss_ keys.
        if (event.getLevel().f_46443_ || event.loadedFromDisk()) return;
        if (event.getEntity() instanceof Slime slime) {
            CompoundTag t = slime.getPersistentData();
            // Removing the field, anchor and energy keys means a newly added slime starts with
            // none of the stored field state. After that, m_21557_(false) is called on it.
            t.m_128473_("bss_field");
            t.m_128473_("bss_anchor_x");
            t.m_128473_("bss_anchor_y");
            t.m_128473_("bss_anchor_z");
            t.m_128473_("bss_energy_paid");
            slime.m_21557_(false);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;
        // All three per-entity updates share one game-time reading and run in this order.
        long now = living.m_9236_().m_46467_();
        StasisStaffService.tickBound(living, now);
        StasisStaffService.tickLockGlow(living, now);
        StasisMark.tick(living);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        Entity direct = event.getSource().m_7640_();
        Entity causing = event.getSource().m_7639_();
        // A hit counts when either the direct or the causing entity of the source is a Mob, so a
        // Mob-caused projectile qualifies too.
        boolean mobHit = (direct instanceof Mob)
                || (causing instanceof Mob);
        if (!mobHit) return;
        // The ward is tested at the box point held in center, while the particles and sound below
        // use the player's position raised by 0.8.
        Vec3 center = player.m_20191_().m_82399_();
        if (StasisStaffService.protectsStaffWard(server, center.f_82479_, center.f_82480_, center.f_82481_)) {
            // Cancelling drops the whole hit, and the particles and sound only signal the block.
            event.setCanceled(true);
            server.m_8767_(ParticleTypes.f_123810_, player.m_20185_(),
                    player.m_20186_() + 0.8, player.m_20189_(), 8, 0.25, 0.35, 0.25, 0.02);
            server.m_6263_(null, player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS,
                    0.7F, 0.8F + server.f_46441_.m_188501_() * 0.3F);
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob attacker)) return;
        // Mobs that do not implement Enemy keep their new target.
        if (!(attacker instanceof Enemy)) return;
        LivingEntity target = event.getNewTarget();
        if (!(target instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        Vec3 center = player.m_20191_().m_82399_();
        if (StasisStaffService.protectsStaffWard(server, center.f_82479_, center.f_82480_, center.f_82481_)) {
            // A null new target means the mob does not acquire a player standing inside the ward.
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.m_9236_().f_46443_) return;
        if (!(projectile.m_9236_() instanceof ServerLevel server)) return;
        Vec3 hit = event.getRayTraceResult().m_82450_();
        Vec3 oldPos = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
        StasisWardEntity ward = StasisStaffService.wardAt(server, hit.f_82479_, hit.f_82480_, hit.f_82481_);
        Vec3 from = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
        // With no ward at the hit point the impact goes ahead. Otherwise it is stopped unless
        // projectileMayExit allows it, given the previous position built from f_19854_, f_19855_
        // and f_19856_.
        if (ward != null && !StasisStaffService.projectileMayExit(ward, projectile, from)) {
            event.setCanceled(true);
            StasisStaffService.deflectFx(server, hit, ward);
            // The impact is cancelled first, then the deflect effect plays, then m_146870_ is
            // called on the projectile.
            projectile.m_146870_();
        }
    }

    @SubscribeEvent
    public static void onLinkContainer(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.f_46443_ || !(level instanceof ServerLevel server)) return;
        Player player = event.getEntity();
        CompoundTag pd = player.getPersistentData();
        // A pending link is a BlockPos packed into a long under bss_link. Without one,
        // right-clicks are left alone.
        if (!pd.m_128441_("bss_link")) return;
        if (!StasisLinkerItem.holds(player.m_21205_()) && !StasisLinkerItem.holds(player.m_21206_())) return;
        BlockPos clicked = event.getPos();
        BlockPos emitter = BlockPos.m_122022_(pd.m_128454_("bss_link"));
        // Clicking the emitter itself, or a block that is not a linkable container, returns before
        // the link is cleared. The link therefore stays pending for another try.
        if (clicked.equals(emitter)) return;
        if (!FieldService.isLinkableContainer(server, clicked)) return;
        // Denying both block use and item use keeps this click from doing anything besides the
        // link attempt.
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        // The pending link is cleared before tryLink runs, so this click spends it whatever
        // tryLink does.
        pd.m_128473_("bss_link");
        FieldService.tryLink(server, emitter, clicked, player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;
        // Bonuses refresh when f_19797_ is a multiple of 40. The granted durations of 80 and 100
        // ticks outlast that gap, so the effects do not lapse between refreshes.
        if (player.f_19797_ % 40 != 0) return;

        int silver = GearContent.piecesWith(player, GearContent.MOON_SILVER_ARMOR);
        int amethyst = GearContent.piecesWith(player, GearContent.AMETHYST_ARMOR);

        // The branches are exclusive and amethyst takes priority. For example, a player with 2
        // amethyst and 4 moon-silver pieces gets only the aura and no silver effects.
        if (amethyst >= 4) {
            grant(player, MobEffects.f_19606_, 100, 1);
            grant(player, MobEffects.f_19598_, 100, 0);
            grant(player, MobEffects.f_19605_, 80, 0);
            if (player.m_9236_() instanceof ServerLevel server) {
                stasisAura(server, player);
            }
        } else if (amethyst >= 2) {
            if (player.m_9236_() instanceof ServerLevel server) {
                stasisAura(server, player);
            }
        } else if (silver >= 4) {
            grant(player, MobEffects.f_19606_, 100, 0);
            grant(player, MobEffects.f_19598_, 100, 0);
        }
    }

    @SubscribeEvent
    public static void onGearDamageModify(LivingHurtEvent event) {
        Level level = event.getEntity().m_9236_();
        if (level.f_46443_ || !(level instanceof ServerLevel server)) return;

        float amount = event.getAmount();

        // The flat bonus needs a Player as the causing entity, a StasisMark on the target and an
        // amethyst weapon in the m_21205_ slot.
        if (event.getSource().m_7639_() instanceof Player wielder
                && StasisMark.is(event.getEntity())
                && GearContent.isAmethystWeapon(wielder.m_21205_())) {
            amount += 2.5F;
        }

        if (event.getEntity() instanceof Player defender
                && GearContent.piecesWith(defender, GearContent.AMETHYST_ARMOR) >= 4) {
            DamageSource source = event.getSource();
            // Damage counts as physical when the source carries any of these four damage type
            // tags.
            boolean physical = source.m_269533_(DamageTypeTags.f_268524_)
                    || source.m_269533_(DamageTypeTags.f_268415_)
                    || source.m_269533_(DamageTypeTags.f_268745_)
                    || source.m_269533_(DamageTypeTags.f_268419_);
            if (physical) {
                // The cut applies after the bonus above. A marked, fully armored player hit by an
                // amethyst-wielding player for 10 physical damage takes (10 + 2.5) * 0.6 = 7.5.
                amount *= 0.6F;
                server.m_8767_(ParticleTypes.f_123745_, defender.m_20185_(),
                        defender.m_20186_() + 0.9, defender.m_20189_(), 6, 0.35, 0.4, 0.35, 0.0);
            }
            // Retaliation reaches only a Mob whose m_20280_ to the defender is below 36.0. It
            // marks that Mob for 100 and pushes it back with strength 1.6.
            if (source.m_7639_() instanceof Mob assailant
                    && assailant.m_20280_(defender) < 36.0) {
                StasisMark.apply(assailant, 100);
                GearContent.pushBack(assailant, defender, 1.6);
                server.m_8767_(ParticleTypes.f_123810_, defender.m_20185_(), defender.m_20186_() + 0.8,
                        defender.m_20189_(), 12, 0.5, 0.6, 0.5, 0.02);
                server.m_5594_(null, defender.m_20183_(), SoundEvents.f_12346_,
                        SoundSource.PLAYERS, 0.8F, 0.7F);
            }
        }

        // The amount is written back every time, even when unchanged.
        event.setAmount(amount);
    }

    @SubscribeEvent
    public static void onAmethystFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (GearContent.piecesWith(player, GearContent.AMETHYST_ARMOR) >= 4) {
            float dist = event.getDistance();
            if (dist > 0.6F) {
                // The first 12 of fall distance are forgiven and only a quarter of the rest
                // counts. For example, 20 becomes (20 - 12) * 0.25 = 2.0, and 10 becomes 0.
                // Distances of 0.6 or less are left as they are and make no particles.
                event.setDistance(Math.max(0.0F, dist - 12.0F) * 0.25F);
                if (player.m_9236_() instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 0.2,
                            player.m_20189_(), 10, 0.4, 0.2, 0.4, 0.03);
                }
            }
        }
    }

    private static void grant(Player player, MobEffect effect, int duration, int amplifier) {
        // The two false flags are the ambient and visible arguments of MobEffectInstance.
        player.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, false));
    }

    private static void stasisAura(ServerLevel server, Player player) {
        AABB box = player.m_20191_().m_82400_(4.0);
        int seen = 0;
        for (Mob mob : server.m_6443_(Mob.class,
                box, m -> m instanceof Enemy && m.m_6084_())) {
            // The 60-tick effect outlasts the 40-tick refresh, so an Enemy that stays within the
            // box grown by 4.0 keeps it.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
            seen++;
        }
        // The particle count equals the number of mobs affected, so an area with none spawns
        // nothing.
        if (seen > 0) {
            server.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_() + (server.f_46441_.m_188500_() - 0.5) * 3.0,
                    player.m_20186_() + 0.6 + server.f_46441_.m_188500_() * 1.2,
                    player.m_20189_() + (server.f_46441_.m_188500_() - 0.5) * 3.0,
                    seen, 0.6, 0.8, 0.6, 0.0);
        }
    }
}
