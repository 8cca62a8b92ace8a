package cn.ixvemex.generated.bossbossaibgmbossai;

final class GuardianHeartRules {
    record Hit(float damage, int layers, boolean spent, boolean shattered) {
    }

    /** A hit at or above the threshold spends at most one layer. */
    static Hit hit(float amount, int layers, boolean grounded, GuardianHeartConfig config) {
        // Clamped so stale stored values above the limit cannot be spent.
        layers = Math.max(0, Math.min(config.layers(), layers));
        // Zero, negative or non-finite damage passes through untouched.
        if (!Float.isFinite(amount) || amount <= 0) return new Hit(amount, layers, false, false);
        double reduced = grounded ? amount * (1 - config.groundedReduction()) : amount;
        // The threshold is checked against the raw amount. Example: 10 damage with 0.1 and 0.35
        // reductions gives 10*0.9*0.65 = 5.85 on the ground, 10*0.65 = 6.5 in the air.
        boolean spent = layers > 0 && amount >= config.threshold();
        if (spent) {
            reduced *= 1 - config.reduction();
            layers--;
        }
        return new Hit((float) Math.max(0, reduced), layers, spent, spent);
    }
}
