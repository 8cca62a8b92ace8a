// Stand-in for SlashBlade's IConcentrationRank: a player's style rank points.
package mods.flammpfeil.slashblade.capability.concentrationrank;

public interface IConcentrationRank {
    long getRawRankPoint();

    void setRawRankPoint(long point);

    default void addRankPoint(net.minecraft.world.damagesource.DamageSource source) {
        setRawRankPoint(getRawRankPoint() + 1);
    }

    default void addRankPoint(net.minecraft.world.entity.LivingEntity entity, long point) {
        setRawRankPoint(getRawRankPoint() + point);
    }
}
