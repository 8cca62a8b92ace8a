/*
 * Tracks a stacking per-player debuff stored in persistent NBT. onBlackSunHit adds one layer,
 * subject to a post-crown cooldown and a merge window. onHurt scales incoming damage by the
 * resulting multiplier, and onServerTick runs once every 20 server ticks to detect crown removal
 * and remove layers that have expired. Stored counts are clamped to 0..maxLayers on both read and
 * write, and a missing tag reads as 0. Each layer change is reported to the player as an overlay
 * message.
 */
package cn.ixvemex.generated.bboss9;

import com.brisarel.CurioCompat;
import com.brisarel.EternityConfig;
import com.brisarel.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StarEclipse {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeneratedMod.MOD_ID);
    private static final String TAG_LAYERS = "EternityStarEclipse";
    private static final String TAG_LAST = "EternityStarEclipseLast";
    private static final String TAG_DECAY_AT = "EternityStarEclipseDecay";
    private static final String TAG_CROWN = "EternityCrownWorn";
    private static final String TAG_CROWN_CD = "EternityCrownCooldown";

    private StarEclipse() {
    }

    public static boolean enabled() { return EternityConfig.get(EternityConfig.STAR_ECLIPSE_ENABLED); }
    public static double perLayer() { return EternityConfig.get(EternityConfig.STAR_ECLIPSE_PER_LAYER, 0.10); }
    public static int maxLayers() { return EternityConfig.get(EternityConfig.STAR_ECLIPSE_MAX_LAYERS, 10); }
    /**
     * Config values are in seconds and are multiplied by 20 to get game ticks.
     */
    public static int graceTicks() { return EternityConfig.get(EternityConfig.STAR_ECLIPSE_GRACE_SECONDS, 10) * 20; }
    public static int decayTicks() { return EternityConfig.get(EternityConfig.STAR_ECLIPSE_DECAY_SECONDS, 3) * 20; }
    public static double crownPerLayer() { return EternityConfig.get(EternityConfig.CROWN_REDUCTION_PER_LAYER, 0.05); }
    public static int crownCooldownTicks() { return EternityConfig.get(EternityConfig.CROWN_COOLDOWN_SECONDS, 30) * 20; }

    public static int layers(Player player) {
        if (player == null) return 0;
        return Math.max(0, Math.min(maxLayers(), player.getPersistentData().m_128451_(TAG_LAYERS)));
    }

    /**
     * With no crown and the default 0.10 per layer, 3 layers give 1.3. With a crown worn, 3 layers
     * give 1 − 3·0.05 = 0.85, which is floored at 0.5.
     */
    public static float damageMultiplier(Player player) {
        int layers = layers(player);
        if (layers <= 0) return 1.0F;
        return crownWorn(player) ? crownMultiplier(layers) : (float) (1.0 + layers * perLayer());
    }

    /**
     * Checks every inventory slot plus curio slots, so carrying the crown anywhere counts as
     * wearing it.
     */
    public static boolean crownWorn(Player player) {
        if (player == null) return false;
        var crown = ModItems.STAR_ECLIPSE_CROWN.get();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(crown)) return true;
        }
        for (ItemStack stack : CurioCompat.wornCurioStacks(player)) {
            if (stack.m_150930_(crown)) return true;
        }
        return false;
    }

    private static float crownMultiplier(int layers) {
        double m = 1.0 - layers * crownPerLayer();
        return (float) Math.max(0.5, m);
    }

    private static void setLayers(Player player, int layers) {
        player.getPersistentData().m_128405_(TAG_LAYERS, Math.max(0, Math.min(maxLayers(), layers)));
    }

    /**
     * Also stamps the last-gain time and a decay deadline one grace period ahead, so decay and the
     * merge window behave as after a real hit.
     */
    public static void debugSetLayers(Player player, int layers) {
        if (player == null) return;
        setLayers(player, layers);
        player.getPersistentData().m_128356_(TAG_LAST, player.m_9236_().m_46467_());
        player.getPersistentData().m_128356_(TAG_DECAY_AT, player.m_9236_().m_46467_() + graceTicks());
    }

    /**
     * Ignored on the client. Gains are blocked while the crown cooldown lasts. A hit within
     * mergeTicks of the last gain adds nothing: with a gain at tick 100 and 10 merge ticks, a hit
     * at 105 is dropped and one at 110 counts. last == 0 means no gain has been recorded yet.
     */
    public static void onBlackSunHit(Player player) {
        if (player == null || player.m_9236_().f_46443_ || !enabled()) return;
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        if (data.m_128454_(TAG_CROWN_CD) > now) return;
        long last = data.m_128454_(TAG_LAST);
        if (last != 0 && (now - last) < mergeTicks()) return;
        int layers = Math.min(maxLayers(), layers(player) + 1);
        setLayers(player, layers);
        data.m_128356_(TAG_LAST, now);
        // Each accepted hit pushes decay back a full grace period (200 ticks by default).
        data.m_128356_(TAG_DECAY_AT, now + graceTicks());
        if (layers == maxLayers()) {
            LOGGER.info("[b_boss_9] 星蚀已叠满 {} 层（受伤 x{}）", layers, damageMultiplier(player));
        }
        show(player, "message.eternity.star_eclipse.gain", layers);
    }

    public static int mergeTicks() { return EternityConfig.get(EternityConfig.STAR_ECLIPSE_MERGE_TICKS, 10); }

    /**
     * LOWEST priority scales the amount left after other handlers. Only multipliers above 1 are
     * applied, so values at or below 1 leave the damage unchanged here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof Player player)) return;
        float multiplier = damageMultiplier(player);
        if (multiplier > 1.0F) event.setAmount(event.getAmount() * multiplier);
    }

    /**
     * Returns layers unchanged when decayAt is 0 (unset) or not yet reached. Otherwise one layer
     * is lost at the deadline and one more per decayTicks after it: decayAt 1000, decayTicks 60,
     * now 1130 gives 130/60+1 = 3 steps, so 5 layers become 2.
     */
    public static int decayedLayers(int layers, long decayAt, long now) {
        if (layers <= 0 || decayAt == 0 || now < decayAt) return layers;
        long steps = ((now - decayAt) / decayTicks()) + 1L;
        return (int) Math.max(0, layers - steps);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !enabled()) return;
        // Runs only at the end of every 20th server tick, so decay and crown checks have
        // one-second granularity.
        if (event.getServer() == null || event.getServer().m_129921_() % 20 != 0) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            boolean worn = crownWorn(player);
            CompoundTag tag = player.getPersistentData();
            // Acts only on a change in wearing state; taking the crown off wipes the layers and
            // starts the cooldown that onBlackSunHit checks.
            if (worn != tag.m_128471_(TAG_CROWN)) {
                tag.m_128379_(TAG_CROWN, worn);
                if (!worn) {
                    setLayers(player, 0);
                    tag.m_128356_(TAG_CROWN_CD, player.m_9236_().m_46467_() + crownCooldownTicks());
                    show(player, "message.eternity.star_eclipse.crown_lost", 0);
                    LOGGER.info("[b_boss_9] 星蚀之冠被摘下 ⇒ 层数清零 ✗ 冷却 {} 刻", crownCooldownTicks());
                }
            }
            // Read after a possible crown reset, so a player who was just cleared skips the decay
            // step.
            int layers = layers(player);
            if (layers <= 0) continue;
            long now = player.m_9236_().m_46467_();
            long decayAt = player.getPersistentData().m_128454_(TAG_DECAY_AT);
            int next = decayedLayers(layers, decayAt, now);
            if (next >= layers) continue;
            setLayers(player, next);
            // The next loss is scheduled one decay interval from now, not from the old deadline.
            player.getPersistentData().m_128356_(TAG_DECAY_AT, now + decayTicks());
            show(player, next > 0 ? "message.eternity.star_eclipse.decay" : "message.eternity.star_eclipse.clear", next);
        }
    }

    private static void show(Player player, String key, int layers) {
        if (player instanceof ServerPlayer server) {
            // Percent is the penalty without the crown, rounded: 3 layers at 0.10 gives 30. The
            // second display argument set to true shows the message in the action-bar overlay.
            int percent = (int) Math.round(layers * perLayer() * 100.0);
            server.m_5661_(Component.m_237110_(key, layers, percent), true);
        }
    }
}
