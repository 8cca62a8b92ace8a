/*
 * Collection-level rules for domain effects, generic over the id type. They cover which domains
 * can be installed, which one is active, and which set changes are allowed. Carrying or installing
 * the flowers id lifts the one-domain limit.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Predicate;

public final class DomainRules {
    public static <T> boolean canInstall(Collection<T> installed, T incoming, Predicate<T> domain, T flowers, boolean carriedFlowers) {
        // Example: installed {A}, where A is a domain, and incoming B is a domain, with no
        // flowers: every test fails, so the result is false. Reinstalling A, or installing a
        // non-domain, passes.
        return carriedFlowers || installed.contains(flowers) || !domain.test(incoming) || installed.contains(incoming) || installed.stream().noneMatch(domain);
    }

    public static <T> boolean allows(Collection<T> installed, T requested, Predicate<T> domain, Predicate<T> enabled, Comparator<T> order, boolean flowers) {
        if (!installed.contains(requested) || !enabled.test(requested)) return false;
        if (!domain.test(requested) || flowers) return true;
        // Without flowers only the lowest-ordered enabled domain is active; a disabled domain
        // never blocks one ranked behind it.
        return Objects.equals(installed.stream().filter(domain).filter(enabled).min(order).orElse(null), requested);
    }

    public static <T> boolean validChange(Collection<T> before, Collection<T> after, Predicate<T> domain, T flowers, boolean carriedFlowers) {
        if (carriedFlowers || after.contains(flowers)) return true;
        long count = after.stream().filter(domain).distinct().count();
        // Allows at most one distinct domain, or any number when every domain afterwards was
        // already present before, so existing stacks can be kept but not grown.
        return count <= 1L || after.stream().filter(domain).allMatch(before::contains);
    }

    public static boolean withinHealingRange(double distanceSquared) {
        // Accepts squared distances from 0 to 4096 (64²); NaN, infinities and negatives are
        // refused.
        return Double.isFinite(distanceSquared) && distanceSquared >= 0D
                && distanceSquared <= 64D * 64D;
    }

    private DomainRules() {
    }
}
