/*
 * Empty class marked for removal; its private constructor prevents instances.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

@Deprecated(forRemoval = true)
public final class BossPresenceData {
    private BossPresenceData() {
    }
}
