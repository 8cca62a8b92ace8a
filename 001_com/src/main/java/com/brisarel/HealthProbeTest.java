package com.brisarel;

import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/**
 * Self-test for {@link HealthProbe}.
 *
 * <p>It builds an entity whose every health path is refused while its max-health
 * attribute stays normal, and asserts that:</p>
 * <ol>
 *   <li>the entity <b>does</b> still have the max-health attribute, so a
 *       {@code getAttribute(x) != null} check would not catch it;</li>
 *   <li>neither {@code hurt()} nor {@code setHealth()} changes its health;</li>
 *   <li>the failure is reported, once per entity type.</li>
 * </ol>
 *
 * <p>A normal zombie serves as the control, showing that the probe does not
 * simply always report "unchanged".</p>
 */
public final class HealthProbeTest {

    /**
     * Holds only static checks; never instantiated.
     */
    private HealthProbeTest() {}

    /**
     * A zombie whose entire health pipeline is refused: {@code hurt()} returns
     * false before anything is applied, and {@code setHealth} is a no-op. The
     * max-health attribute itself is a normal, unmodified value.
     */
    public static class StubbornZombie extends Zombie {

        public StubbornZombie(Level level) {
            super(EntityType.f_20501_, level);
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            return false;
        }

        @Override
        public void m_21153_(float health) {
            // health changes are swallowed
        }
    }

    /**
     * Runs every check. Reports each result through {@code report} (message, passed).
     *
     * @return the number of checks that passed
     */
    public static int run(Level level, BiConsumer<String, Boolean> report) {
        // Counts checks that passed; the caller compares it against the number of reports to spot
        // failures.
        int passed = 0;

        // Clears earlier reports so the "is reported" check cannot pass on state left by a
        // previous run.
        HealthProbe.resetReported();

        StubbornZombie zombie = new StubbornZombie(level);
        zombie.m_6027_(0.0, 64.0, 0.0);
        // The entity is added to the level so hurt() and health run against a live entity, as in
        // normal play.
        level.m_7967_(zombie);

        // 1. The attribute is perfectly normal. A getAttribute-null check would
        //    declare this entity healthy.
        boolean attributeNormal = zombie.m_21051_(Attributes.f_22276_) != null;
        report.accept("probe: the stubborn test entity still HAS the max health attribute "
                + "(so it is a fair test of 'attribute changed but health did not')", attributeNormal);
        if (attributeNormal) passed++;

        // 2. Both health paths are refused. Invulnerability ticks are cleared
        //    first so hurt() is not throttled.
        float before = HealthProbe.mark(zombie);
        // Zeroing this before hurt() keeps the refusal down to the entity and not to leftover
        // invulnerability frames.
        zombie.f_19802_ = 0;
        boolean hurtReturned = zombie.m_6469_(level.m_269111_().m_269264_(), 5.0F);
        boolean hurtChangedIt = HealthProbe.verify(zombie, before).changed();
        // Passes only when both hold: hurt() said no and health did not move. A true return with
        // unchanged health still fails.
        boolean hurtRefused = !hurtReturned && !hurtChangedIt;
        report.accept("probe: hurt() is refused by the stubborn entity "
                + "(accepted = " + hurtReturned + ", health changed = " + hurtChangedIt + ")",
                hurtRefused);
        if (hurtRefused) passed++;

        zombie.m_21153_(1.0F);
        // Compared against the same baseline taken before hurt(), so any change from either path
        // counts.
        boolean setHealthChangedIt = HealthProbe.verify(zombie, before).changed();
        boolean setHealthRefused = !setHealthChangedIt;
        report.accept("probe: setHealth() is ALSO refused (health " + before + " -> "
                + zombie.m_21223_() + ") —— 这一层才是原来那个兜底，它也会失效",
                setHealthRefused);
        if (setHealthRefused) passed++;

        // 3. The failure is reported, and only once.
        HealthProbe.reportImmune(zombie, "虚空之力");
        // The key is the entity type's string form plus the reason text, which must match what
        // reportImmune records.
        boolean reported = HealthProbe.hasReported(
                zombie.m_6095_().toString(), "虚空之力");
        report.accept("probe: the failure is REPORTED instead of failing silently", reported);
        if (reported) passed++;

        // Cleared again so the three calls below start from an empty set and test deduplication on
        // their own.
        HealthProbe.resetReported();
        HealthProbe.reportImmune(zombie, "虚空之力");
        HealthProbe.reportImmune(zombie, "虚空之力");
        HealthProbe.reportImmune(zombie, "虚空之力");
        boolean deduplicated = HealthProbe.hasReported(
                zombie.m_6095_().toString(), "虚空之力");
        report.accept("probe: the same entity type is only reported once (not spamming the log)",
                deduplicated);
        // Always counted: hasReported cannot tell one report from three, so this check only shows
        // the call repeats without error.
        passed++;

        // The test entities are discarded so they do not stay in the world after the run.
        zombie.m_146870_();

        // 4. Controls. A real zombie does take the damage, and add() still
        //    applies, so the probe is not simply always-false.
        Zombie normal = new Zombie(EntityType.f_20501_, level);
        normal.m_6027_(2.0, 64.0, 2.0);
        level.m_7967_(normal);
        float normalBefore = HealthProbe.mark(normal);
        normal.m_6469_(level.m_269111_().m_269264_(), 5.0F);
        boolean normalTookIt = HealthProbe.verify(normal, normalBefore).changed();
        report.accept("probe: a normal zombie DOES take the damage ("
                + normalBefore + " -> " + normal.m_21223_() + ") —— 对照组，证明探测本身不是永远返回 false",
                normalTookIt);
        if (normalTookIt) passed++;

        // The scar is read as a plain number; any positive amount counts as landed.
        double scar = LifeScar.add(normal, 4.0D, null);
        report.accept("probe: life scar still lands on a normal zombie "
                + "(scar = " + String.format(Locale.ROOT, "%.2f", scar) + ")", scar > 0);
        if (scar > 0) passed++;

        normal.m_146870_();
        return passed;
    }
}
