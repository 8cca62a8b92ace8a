/*
 * Lets a nearby vanilla mob be taken over to chase a bound player who has escaped into the
 * overworld. begin saves the mob's own NoAI and Invulnerable flags, plus a target and a deadline,
 * in a persistent tag under KEY, and maps the player to the mob in ACTIVE. The player tick handler
 * then steers that mob toward the player until the deadline passes, the mob touches the player, or
 * either one leaves a valid state. restore puts the flags back and drops both the tag and the map
 * entry. While the tag is present, the attack, hurt, death and effect handlers block all harm, and
 * the join, logout and server-stop handlers call restore so a possession does not outlive its
 * session.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Netsha 会附身主世界中的原版生物，去追赶逃离虚空的玩家；附身期间该生物不受伤害、不会死亡。 */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class VoidPossession {
    private static final String KEY = "NetshaPossession";
    private static final String[] LINES = {"回来吧。我为你留着位置。", "那边太冷了，回到我身边。",
            "你以为换一双眼睛，我就认不出你了吗？", "别跑。让我带你回家。", "你走得再远，终点也只有我。",
            "我只是……太想你了。", "还要让我等多久？", "回来。求你了。"};
    /**
     * Keyed by player UUID, so each player has at most one possessing mob. The map lives only in
     * memory, which is why mobs that still carry the tag are reverted when they join a level.
     */
    private static final Map<UUID, Mob> ACTIVE = new HashMap<>();

    /**
     * Possession is decided only by whether the KEY tag exists in persistent data, so it survives
     * a save even though ACTIVE does not.
     */
    public static boolean possessed(LivingEntity e) {
        return e.getPersistentData().m_128441_(KEY);
    }

    /**
     * Sends message 15 with the duration, entity id and UUID to every player in the mob's server
     * level within 160 blocks (25600 is 160 squared). Players free from binding are skipped unless
     * duration is 0, so the end-of-possession notice reaches all of them.
     */
    private static void sync(Mob m, int duration) {
        if (!(m.m_9236_() instanceof ServerLevel l)) {
            return;
        }
        for (ServerPlayer p : l.m_6907_()) {
            if (!(duration != 0 && FinalDeparture.freeFromBinding(p)) && p.m_20280_(m) < 25600) {
                NightmareNetwork.send(p, 15, duration, m.m_19879_(), m.m_20148_().toString());
            }
        }
    }

    /**
     * Does nothing for a mob without the tag. ACTIVE is keyed by player, so the entry is removed
     * by matching the mob value by identity.
     */
    private static void restore(Mob m) {
        if (!possessed(m)) {
            return;
        }
        CompoundTag old = m.getPersistentData().m_128469_(KEY);
        m.m_21557_(old.m_128471_("NoAI"));
        m.m_20331_(old.m_128471_("Invulnerable"));
        m.m_20256_(Vec3.f_82478_);
        m.getPersistentData().m_128473_(KEY);
        sync(m, 0);
        ACTIVE.values().removeIf(e -> e == m);
    }

    /**
     * The deadline is overworld game time plus 1200 ticks, one minute at 20 ticks per second. NoAI
     * is set so the mob's own goals stop steering it, and its target and path are cleared; all
     * movement then comes from tick.
     */
    private static void begin(ServerPlayer p, Mob m) {
        CompoundTag old = new CompoundTag();
        old.m_128379_("NoAI", m.m_21525_());
        old.m_128379_("Invulnerable", m.m_20147_());
        old.m_128362_("Target", p.m_20148_());
        old.m_128356_("Until", p.f_8924_.m_129783_().m_46467_() + 1200);
        m.getPersistentData().m_128365_(KEY, old);
        m.m_21557_(true);
        m.m_20331_(true);
        m.m_6710_(null);
        m.m_21573_().m_26573_();
        ACTIVE.put(p.m_20148_(), m);
        sync(m, 40);
        p.m_213846_(ModText.component("Netsha：我看见你了。跟我回来。"));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only once per tick, in the END phase, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
            return;
        }
        Mob m = ACTIVE.get(p.m_20148_());
        if (m != null) {
            long now = p.f_8924_.m_129783_().m_46467_();
            // Any of these conditions ends the possession silently: freed player, removed or dead
            // mob, dead or spectating player, different levels, or a level other than the
            // overworld.
            if (FinalDeparture.freeFromBinding(p) || m.m_213877_() || !m.m_6084_() || !p.m_6084_() || p.m_5833_()
                    || p.m_9236_() != m.m_9236_() || !p.m_9236_().m_46472_().equals(Level.f_46428_)) {
                restore(m);
                return;
            }
            CompoundTag old = m.getPersistentData().m_128469_(KEY);
            // Compared against the same overworld clock that begin used to set Until.
            if (now >= old.m_128454_("Until")) {
                restore(m);
                p.m_213846_(ModText.component("Netsha：这次就让你再走一会儿。我会一直等你。"));
                return;
            }
            // Each tick the mob is put out, its air is refilled and any target is dropped, so it
            // cannot burn, drown or turn on something else.
            m.m_20095_();
            m.m_20301_(m.m_6062_());
            m.m_6710_(null);
            Vec3 step = p.m_20182_().m_82546_(m.m_20182_());
            double d = step.m_165924_();
            // Converts the horizontal offset to Minecraft yaw, where 0 faces +z. For a player
            // straight along +z, atan2(1, 0) is 90 degrees, and minus 90 gives 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(step.f_82481_, step.f_82479_)) - 90);
            m.m_146922_(yaw);
            m.f_20885_ = yaw;
            m.f_20883_ = yaw;
            // The push is skipped within 0.1 blocks horizontally, which avoids normalizing a
            // near-zero vector. Otherwise the mob moves 0.24 blocks per tick along the flattened
            // direction.
            if (d > .1) {
                Vec3 v = step.m_82542_(1, 0, 1).m_82541_().m_82490_(.24);
                double y = m.m_20184_().f_82480_;
                // Jumps with 0.42 upward speed only from the ground, when it is blocked sideways
                // or the player stands more than 0.6 blocks higher.
                if ((m.f_19862_ || p.m_20186_() > m.m_20186_() + .6) && m.m_20096_()) {
                    y = .42;
                }
                if (m.m_20069_()) {
                    y = Math.max(y, .08);
                }
                m.m_20334_(v.f_82479_, y, v.f_82481_);
                // Marks the mob so the new velocity is sent to clients.
                m.f_19812_ = true;
            }
            if (p.f_19797_ % 20 == 0) {
                // Re-sent every 20 ticks with a 45-tick duration, which is longer than the
                // interval, so the client effect does not lapse between updates.
                sync(m, 45);
            }
            if (p.f_19797_ % 100 == 0) {
                p.m_213846_(ModText.component("Netsha：" + LINES[p.m_217043_().m_188503_(LINES.length)]));
            }
            // A catch needs the mob's box, grown by 0.35, to overlap the player's box, and needs
            // line of sight. restore runs before returnHome so the mob is released before the
            // player is moved.
            if (m.m_20191_().m_82400_(.35).m_82381_(p.m_20191_()) && m.m_142582_(p)) {
                restore(m);
                p.m_213846_(ModText.component("Netsha：抓到你了。我们回家。"));
                VoidEnding.returnHome(p);
            }
            return;
        }
        // A new possession is tried only once per 1200 ticks of the player's tick count, and then
        // with an 8% chance, for bound, escaped, living survival players in the overworld.
        if (!VoidEnding.bound(p) || !VoidEnding.escaped(p) || !p.m_6084_() || p.m_7500_() || p.m_5833_()
                || !p.m_9236_().m_46472_().equals(Level.f_46428_) || p.f_19797_ % 1200 != 0
                || p.m_217043_().m_188501_() >= .08F) {
            return;
        }
        // Candidates come from a box 32 blocks out horizontally and 12 vertically. Each must be a
        // minecraft-namespace mob that is alive, not a baby, not riding or carrying anything, not
        // already NoAI or possessed, more than 8 blocks away (64 squared), and able to see the
        // player.
        List<Mob> list = p.m_284548_().m_6443_(Mob.class, p.m_20191_().m_82377_(32, 12, 32), e -> {
            ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            return k != null && k.m_135827_().equals("minecraft") && e.m_6084_() && !e.m_6162_()
                    && !e.m_20159_() && !e.m_20160_() && !e.m_21525_() && !possessed(e) && e.m_20280_(p) > 64
                    && e.m_142582_(p);
        });
        if (!list.isEmpty()) {
            begin(p, list.get(p.m_217043_().m_188503_(list.size())));
        }
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // Only on the server side. A mob loaded with a leftover tag has no ACTIVE entry to drive
        // it, so it is reverted at once.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Mob m && possessed(m)) {
            restore(m);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        Mob m = ACTIVE.get(event.getEntity().m_20148_());
        if (m != null) {
            restore(m);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // Iterates over a copy because restore removes entries from ACTIVE.
        for (Mob m : new ArrayList<>(ACTIVE.values())) {
            restore(m);
        }
        ACTIVE.clear();
    }

    /**
     * Runs at HIGHEST priority so the cancel happens before other handlers act on the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (possessed(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (possessed(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) {
        if (possessed(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable event) {
        if (possessed(event.getEntity())) {
            // Denying makes every effect fail to apply to a possessed mob.
            event.setResult(Event.Result.DENY);
        }
    }

    private VoidPossession() {
    }
}
