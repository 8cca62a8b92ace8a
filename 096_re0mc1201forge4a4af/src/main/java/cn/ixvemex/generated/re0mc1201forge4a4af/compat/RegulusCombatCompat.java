package cn.ixvemex.generated.re0mc1201forge4a4af.compat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hooks Regulus into the parent mod's technique change, technique start and
 * cursed technique tick procedures.
 */
public final class RegulusCombatCompat {

    private RegulusCombatCompat() {}

    /**
     * Cycles the Regulus slot in place of the stock technique change. Returns
     * true when the stock procedure should be skipped.
     */
    public static boolean cycle(Entity entity) {
        if (!isRegulus(entity)) return false;
        if (entity instanceof ServerPlayer player) {
            try {
                JujutsucraftModVariables.PlayerVariables v = variables(player);
                int slot = RegulusBridge.slot(player);
                if (v != null) {
                    // The parent bar holds the selection as a double, so it is rounded and wrapped
                    // before use; a value of 7.0 with 6 slots renders as slot 1.
                    int rendered = Math.floorMod((int) Math.round(
                            v.PlayerSelectCurseTechnique), RegulusBridge.slotCount());
                    // When changing is locked, the cursor is only resynced to what the bar already
                    // shows; no step is taken.
                    if (v.noChangeTechnique) {
                        RegulusBridge.choose(player, rendered);
                        RegulusBridge.pin(player);
                        RegulusBridge.writeBar(player, RegulusBridge.slot(player));
                        return true;
                    }
                    // Sneaking steps backwards. floorMod wraps slot 0 minus 1 to the last slot.
                    int delta = player.m_6144_() ? -1 : 1;
                    slot = Math.floorMod(rendered + delta, RegulusBridge.slotCount());
                }
                RegulusBridge.choose(player, slot);
                RegulusBridge.pin(player);
                RegulusBridge.writeBar(player, RegulusBridge.slot(player));
            } catch (Throwable t) {
                LOG.warn("雷古勒斯：重钉技能栏失败", t);
            }
            // Returns true even after a failure, so the stock change never runs for a Regulus
            // player.
            return true;
        }
        // A client-side player only repaints its own bar. It uses the same step rule as the server
        // so that the two agree.
        if (entity instanceof Player local) {
            writeBarLocally(local);
        }
        return true;
    }

    private static void writeBarLocally(Player player) {
        try {
            JujutsucraftModVariables.PlayerVariables v = variables(player);
            if (v == null) return;
            int count = RegulusBridge.slotCount();
            int current = Math.floorMod((int) Math.round(v.PlayerSelectCurseTechnique),
                    count);
            int slot = v.noChangeTechnique ? current
                    : Math.floorMod(current + (player.m_6144_() ? -1 : 1), count);
            RegulusBridge.writeBarLocally(player, slot);
        } catch (Throwable t) {
            LOG.warn("雷古勒斯：本地刷新技能栏失败", t);
        }
    }

    private static final Logger LOG =
            LoggerFactory.getLogger("regulus_compat");

    /** Cursed power saved before a technique start, restored after it. */
    private static final Map<UUID, Double> POWER_BEFORE_START =
            new ConcurrentHashMap<>();

    /** Regulus's technique id. */
    public static final double TECHNIQUE_ID = 48.0D;

    /** Slots below this are left to the upstream tick. */
    private static final int PHYSICAL_SLOTS = 3;

    public static boolean isRegulus(Entity entity) {
        if (entity == null) return false;
        JujutsucraftModVariables.PlayerVariables v = variables(entity);
        // Either technique field holding the id counts, so a player with Regulus as the second
        // technique is also handled.
        return v != null
                && (v.PlayerCurseTechnique == TECHNIQUE_ID
                        || v.PlayerCurseTechnique2 == TECHNIQUE_ID);
    }

    /** StartCursedTechniqueProcedure, HEAD: set both technique fields
     *  to Regulus, pin, repaint the bar and remember the cursed power. */
    public static void beforeStart(LevelAccessor world, Entity entity) {
        if (!isRegulus(entity)) return;
        if (!(entity instanceof ServerPlayer player)) return;
        try {
            // a held item already marked as used skips the preparation
            CompoundTag used = player.m_21205_().m_41783_();
            // Returns before the power snapshot is taken, so afterStart finds no entry and leaves
            // the cursed power as it is.
            if (used != null && used.m_128471_("used_item")) return;
            JujutsucraftModVariables.PlayerVariables v = variables(player);
            if (v == null) return;
            v.PlayerCurseTechnique = TECHNIQUE_ID;
            v.PlayerCurseTechnique2 = TECHNIQUE_ID;
            v.SecondTechnique = false;
            RegulusBridge.pin(player);
            RegulusBridge.writeBar(player, RegulusBridge.slot(player));
            v.syncPlayerVariables(player);
            // Taken after the fields are rewritten. An earlier entry for the same player is simply
            // overwritten.
            POWER_BEFORE_START.put(player.m_20148_(), v.PlayerCursePower);
        } catch (Throwable t) {
            LOG.warn("雷古勒斯：起手准备失败", t);
        }
    }

    /** StartCursedTechniqueProcedure, RETURN: restores the cursed power
     *  saved by beforeStart if the start changed it. */
    public static void afterStart(LevelAccessor world, Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Removed before anything else, so each snapshot is restored at most once and the map does
        // not grow.
        Double drawn = POWER_BEFORE_START.remove(player.m_20148_());
        if (drawn == null) return;
        try {
            JujutsucraftModVariables.PlayerVariables v = variables(player);
            if (v == null) return;
            // A tolerance avoids a needless sync when only floating-point noise differs.
            if (Math.abs(v.PlayerCursePower - drawn) > 1.0e-6) {
                v.PlayerCursePower = drawn;
                v.syncPlayerVariables(player);
            }
        } catch (Throwable t) {
            LOG.warn("雷古勒斯：起手收尾失败", t);
        }
    }

    /** CursedTechniqueOnPotionActiveTickProcedure, HEAD: casts a planned
     *  Regulus skill from slot 3 up on the server. Returning true cancels
     *  the upstream tick. */
    public static boolean dispatch(LevelAccessor world, double x, double y, double z,
            Entity ticker) {
        if (!isRegulus(ticker)) {
            return false;
        }
        if (!(ticker instanceof ServerPlayer player)) {
            return false;
        }
        try {
            CompoundTag data = player.getPersistentData();
            // the planned skill is encoded as technique id * 100 + slot
            int plan = (int) Math.round(data.m_128459_("skill"));
            // Example: 4805 decodes to id 48 and slot 5. A plan for any other technique falls
            // through to the upstream tick.
            if (Math.floorDiv(plan, 100) != (int) TECHNIQUE_ID) {
                return false;
            }
            int slot = Math.floorMod(plan, 100);
            // Slots 0 to 2 keep the stock handling, and the planned skill is left in place for it.
            if (slot < PHYSICAL_SLOTS) {
                return false;
            }
            if (slot >= RegulusBridge.slotCount()) {
                // An unknown slot still consumes the plan, so it is not retried on every tick.
                finish(player);
                return true;
            }

            JujutsucraftModVariables.PlayerVariables v = variables(player);
            if (v == null) {
                finish(player);
                return true;
            }

            // not enough cursed power refuses the cast, otherwise the cost is paid once
            double cost = RegulusBridge.cost(slot);
            // Creative-mode players skip both the check and the payment.
            if (!player.m_7500_() && v.PlayerCursePower < cost) {
                player.m_5661_(Component
                        .m_237115_("jujutsu.message.dont_use"), true);
                finish(player);
                return true;
            }
            if (!player.m_7500_()) {
                v.PlayerCursePower -= cost;
                v.syncPlayerVariables(player);
            }
            // Computed before the cast so that the cooldown and the fame count use the same value.
            int ticks = cooldownTicks(slot, cost);
            RegulusBridge.cast(player, slot);
            // applied here because the upstream tick is cancelled
            player.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
                    ticks, 0, false, false));
            recordTechniqueUse(world, v, player, ticks);
            finish(player);
        } catch (Throwable t) {
            LOG.warn("雷古勒斯：逐刻结算失败", t);
            // Clears the plan even after a failure, so a broken cast does not repeat on every
            // tick.
            finish(ticker);
        }
        return true;
    }

    /** Clears the planned skill and the cursed technique effect. */
    private static void finish(Entity entity) {
        entity.getPersistentData().m_128347_("skill", 0.0D);
        if (entity instanceof LivingEntity living) {
            living.m_21195_(
                    JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        }
    }

    /** Slots below PHYSICAL_SLOTS cool down for 20 ticks; the others for
     *  cost * 3 ticks, at least 20. */
    private static int cooldownTicks(int slot, double cost) {
        // Example: a cost of 50 gives 150 ticks, and a cost of 4 gives 12, raised to 20.
        return slot < PHYSICAL_SLOTS ? 20 : (int) Math.max(cost * 3.0D, 20.0D);
    }

    /** Adds the cooldown ticks to the player's technique use count when the
     *  JUJUTSU_GAIN_FAME game rule is on. */
    private static void recordTechniqueUse(LevelAccessor world,
                                            JujutsucraftModVariables.PlayerVariables v,
                                            ServerPlayer player, int cooldownTicks) {
        if (!(world instanceof ServerLevel level)
                || !level.m_46469_().m_46207_(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME)) {
            return;
        }
        // The use count grows by cooldown ticks, not by one per cast.
        v.PlayerTechniqueUsedNumber += cooldownTicks;
        v.syncPlayerVariables(player);
    }

    private static JujutsucraftModVariables.PlayerVariables variables(Entity entity) {
        return entity.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }
}
