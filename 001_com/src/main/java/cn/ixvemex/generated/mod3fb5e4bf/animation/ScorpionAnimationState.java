/*
 * Holds the timing constants shared by the scorpion animations and declares getters for the ticks
 * left on each timed animation; the int durations are the starting values the entity class loads
 * into its timers.
 */
package cn.ixvemex.generated.mod3fb5e4bf.animation;

// Timing constants of the scorpion animations, in ticks unless noted.
public interface ScorpionAnimationState {
    float TICKS_PER_SECOND = 20.0F;

    float IDLE_TAIL_PERIOD = 40.0F;

    float IDLE_CLAW_PERIOD = 10.0F;

    float STING_RAISE = 10.0F;

    float STING_SEGMENT_DELAY = 1.5999999F;

    float STING_HOLD = 6.0F;

    float STING_STRIKE = 3.0F;

    float STING_RETURN = 8.0F;

    /**
     * Equals the sum of raise, hold, strike and return: 10 + 6 + 3 + 8.
     */
    int STING_DURATION = 27;

    float CLAW_PULL = 5.0F;

    float CLAW_SWING = 3.0F;

    float CLAW_RETURN = 7.0F;

    float CLAW_SIDE_DURATION = 15.0F;

    float CLAW_LEFT_DELAY = 4.0F;

    /**
     * Equals CLAW_SIDE_DURATION plus CLAW_LEFT_DELAY, 15 + 4; the side duration is itself 5 + 3 +
     * 7 for pull, swing and return.
     */
    int CLAW_DURATION = 19;

    float HARDEN_PULSE = 10.0F;

    int HARDEN_DURATION = 80;

    float DEATH_FALL = 10.0F;

    float DEATH_HOLD = 4.0F;

    float DEATH_RETURN = 6.0F;

    /**
     * Equals the sum of fall, hold and return: 10 + 4 + 6.
     */
    float DEATH_DURATION = 20.0F;

    float DEATH_CLAW_OPEN = 4.0F;

    int getStingTicks();

    int getClawSlamTicks();

    int getHardenTicks();
}
