/*
 * Holds one command together with its delay and cooldown in ticks.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

/**
 * 技能执行节点：最小执行单元 = 一条命令。
 */
public class SkillEffect {
    /** 要执行的命令。 */
    public String command = "";
    /** 本节点延时（单位=tick），不小于 0。 */
    public int delay = 0;
    /** 冷却（单位=tick），不小于 0。 */
    public int cooldown = 60;

    public SkillEffect() {}

    public SkillEffect(String command, int delay, int cooldown) {
        // A null command becomes "", and a negative delay or cooldown becomes 0. Direct field
        // writes bypass this.
        this.command = command == null ? "" : command;
        this.delay = Math.max(0, delay);
        this.cooldown = Math.max(0, cooldown);
    }

    public SkillEffect copy() {
        return new SkillEffect(command, delay, cooldown);
    }
}
