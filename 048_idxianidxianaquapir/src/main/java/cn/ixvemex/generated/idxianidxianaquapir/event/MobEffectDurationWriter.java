/*
 * Declares a hook for overwriting a mob effect's duration in ticks.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

public interface MobEffectDurationWriter {
    void immortalSpells$writeDuration(int ticks);
}
