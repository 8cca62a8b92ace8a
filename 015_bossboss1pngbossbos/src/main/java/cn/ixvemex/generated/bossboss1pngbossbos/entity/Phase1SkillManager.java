package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Phase 1 of the Moon Rainbow Warden: an opening shield raised when the first fight starts, and a
 * burst shock on a cooldown. The shield soaks damage until spent (its ratio goes to the boss's
 * synced shield value, -1 for none); the burst sets the synced shock counter that the client's
 * camera and layer fade from 16, blinds nearby players with starlight glare, and throws rainbow
 * sonic booms and lightning around the boss.
 */
public final class Phase1SkillManager {
    /**
     * Full shield value. setShieldRatio gets what is left divided by this, so 150 left gives 0.75.
     */
    public static final float OPENING_SHIELD = 200.0F;
    public static final int BURST = 0;
    public static final int BURST_TICKS = 16;
    public static final int GLARE_TICKS = 60;
    public static final double BURST_RADIUS = 16.0;
    /**
     * One slot per skill, indexed by BURST. Each manager counts on its own clone, so two bosses
     * never share cooldowns.
     */
    private static final int[] BASE_COOLDOWN = {200};

    private final MoonRainbowWarden boss;
    private final int[] cooldown = BASE_COOLDOWN.clone();
    private float shield;
    private boolean openingShieldDone;
    private int burst;

    public Phase1SkillManager(MoonRainbowWarden boss) {
        this.boss = boss;
    }

    /**
     * Cooldowns and the shock countdown move on every live server tick, even with no target. An
     * idle boss therefore comes back with its burst ready.
     */
    public void tick() {
        if (!(boss.m_9236_() instanceof ServerLevel level) || !boss.m_6084_()) return;
        for (int i = 0; i < cooldown.length; i++) if (cooldown[i] > 0) cooldown[i]--;
        // Counts the synced value down 15, 14 … 0 after burstShock set it to 16, so clients can
        // fade it out.
        if (burst > 0) boss.setBurstShock(--burst);
        LivingEntity target = boss.m_5448_();
        if (target == null || !target.m_6084_()) return;
        // Raised once per manager. resetAll leaves this flag set, so a reset boss gets no second
        // opening shield.
        if (!openingShieldDone) {
            openingShieldDone = true;
            shield = OPENING_SHIELD;
            boss.setShieldRatio(1.0F);
        }
        // With BASE_COOLDOWN 200, the first burst comes at the earliest 200 live ticks after this
        // manager starts ticking.
        if (cooldown[BURST] <= 0) {
            cooldown[BURST] = boss.scaledCooldown(BASE_COOLDOWN[BURST]);
            burstShock(level);
        }
    }

    private void burstShock(ServerLevel level) {
        burst = BURST_TICKS;
        boss.setBurstShock(burst);
        for (Player player : level.m_45976_(Player.class, boss.m_20191_().m_82400_(BURST_RADIUS))) {
            player.m_7292_(new MobEffectInstance(GeneratedMod.STARLIGHT_GLARE.get(), GLARE_TICKS));
        }
        level.m_8767_(GeneratedMod.RAINBOW_SONIC_BOOM.get(), boss.m_20185_(), boss.m_20186_() + 1.5, boss.m_20189_(),
                12, 3.0, 1.0, 3.0, 0.0);
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // Creating the bolt may return null. Then only the glare and the particles happen.
        if (bolt != null) {
            bolt.m_146884_(boss.m_20182_().m_82520_((level.f_46441_.m_188500_() - 0.5) * 8.0, 0.0,
                    (level.f_46441_.m_188500_() - 0.5) * 8.0));
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
    }

    /** What is left of a hit after the opening shield took its share. */
    public float absorbDamage(float amount, ServerLevel level) {
        // No shield left, whether never raised, spent or reset, lets the whole hit through.
        if (shield <= 0.0F) return amount;
        // Shield 30 against a hit of 50 takes 30 and returns 20. Shield 200 against 20 returns 0
        // and sets the ratio to 0.9.
        float taken = Math.min(shield, amount);
        shield -= taken;
        // Once spent the ratio goes to -1 rather than 0, the synced value for no shield.
        boss.setShieldRatio(shield > 0.0F ? shield / OPENING_SHIELD : -1.0F);
        return amount - taken;
    }

    public void scaleCooldowns(double ratio) {
        // Only ratios strictly between 0 and 1 shorten cooldowns. Anything else leaves them
        // untouched.
        if (ratio <= 0.0 || ratio >= 1.0) return;
        // Floors the result, so 7 * 0.5 gives 3. A cooldown of 1 at ratio 0.5 drops to 0 and fires
        // on the next tick with a target.
        for (int i = 0; i < cooldown.length; i++) cooldown[i] = (int) Math.floor(cooldown[i] * ratio);
    }

    /**
     * Clears the shield and shock and restores full cooldowns. openingShieldDone is left as it is.
     */
    public void resetAll() {
        shield = 0.0F;
        burst = 0;
        boss.setShieldRatio(-1.0F);
        boss.setBurstShock(0);
        for (int i = 0; i < cooldown.length; i++) cooldown[i] = BASE_COOLDOWN[i];
    }

    /**
     * Only the cooldowns and the shield are stored. Neither burst nor openingShieldDone is in this
     * tag.
     */
    public void save(CompoundTag tag) {
        tag.m_128385_("Phase1Cooldowns", cooldown);
        tag.m_128350_("Phase1Shield", shield);
    }

    public void load(CompoundTag tag) {
        int[] saved = tag.m_128465_("Phase1Cooldowns");
        // A shorter saved array leaves the later slots at their current values. Extra entries are
        // ignored and negative ones clamp to 0.
        for (int i = 0; i < Math.min(saved.length, cooldown.length); i++) cooldown[i] = Math.max(0, saved[i]);
        shield = tag.m_128457_("Phase1Shield");
    }

    public boolean openingShieldDone() { return openingShieldDone; }

    public void setOpeningShieldDone(boolean done) { openingShieldDone = done; }
}
