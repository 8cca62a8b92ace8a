/*
 * Holds no members, and its private constructor stops instances being made.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

public final class TrialMobs {
    private TrialMobs() {}
}
