/*
 * Holds the combat tuning values for the boss AI as one immutable record, built from a Properties
 * file. parse reads every value through ConfigFile helpers and passes each problem to the supplied
 * consumer. template returns the matching default file text, with Chinese comment lines.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

/**
 * Components are filled positionally by parse, so adding or reordering one means changing the
 * constructor call in parse in the same order.
 */
public record CombatConfig(double facingTurn, boolean varietyCycle, int comboMinPhase, int comboMaxAttacks, boolean support, int supportCount, int supportInterval, int supportLock, double supportSpeed, int barrageMultiplier, double intervalScale, double windupScale, double recoveryScale, boolean concurrent, double concurrentChance, double concurrentPhaseBonus, double thirdChance, int concurrentMax, int stagger, double concurrentDensity, int concurrentBudget, int maxActiveShots) {
    /**
     * The first number after each key is the same value template writes for that key, and the two
     * numbers after it bracket that value. Keys under "global." and "tempo." feed
     * barrageMultiplier, maxActiveShots and the three scales. Keys ending in "Ticks" or "Degrees"
     * give the units for the plain component names.
     */
    public static CombatConfig parse(Properties p, Consumer<String> w) { return new CombatConfig(ConfigFile.number(p,"ai.facingTurnDegrees",12,3,30,w),ConfigFile.bool(p,"ai.varietyCycle",true,w),ConfigFile.integer(p,"ai.comboMinPhase",1,1,3,w),ConfigFile.integer(p,"ai.comboMaxAttacks",3,1,3,w),ConfigFile.bool(p,"ai.supportVolleys",true,w),ConfigFile.integer(p,"ai.supportCount",3,1,5,w),ConfigFile.integer(p,"ai.supportIntervalTicks",40,30,100,w),ConfigFile.integer(p,"ai.supportLockTicks",10,6,16,w),ConfigFile.number(p,"ai.supportSpeedMultiplier",1.35,0.6,2,w),ConfigFile.integer(p,"global.barrageMultiplier",2,1,4,w),ConfigFile.number(p,"tempo.intervalScale",0.75,0.4,1,w),ConfigFile.number(p,"tempo.windupScale",0.40,0.2,1,w),ConfigFile.number(p,"tempo.recoveryScale",0.30,0.15,1,w),ConfigFile.bool(p,"ai.concurrentAttacks",true,w),ConfigFile.number(p,"ai.concurrentChance",0.45,0,1,w),ConfigFile.number(p,"ai.concurrentPhaseBonus",0.15,0,0.5,w),ConfigFile.number(p,"ai.concurrentThirdChance",0.40,0,1,w),ConfigFile.integer(p,"ai.concurrentMaxAttacks",3,1,3,w),ConfigFile.integer(p,"ai.concurrentStaggerTicks",8,4,30,w),ConfigFile.number(p,"ai.concurrentDensity",0.6,0.1,1,w),ConfigFile.integer(p,"ai.concurrentShotBudget",1600,64,4000,w),ConfigFile.integer(p,"global.maxActiveShots",9600,640,14400,w)); }
    /**
     * Uses the same keys as parse with its default values, so a file written from this text parses
     * to the defaults. Lines starting with # are Properties comments and are skipped when read.
     */
    public static String template() { return """
# r11 身体正面跟随目标；这个转速不改变飞行轨迹的转弯半径。
ai.facingTurnDegrees=12
# 优先用完当前阶段启用的招式，再开始下一轮；仍遵守权重/冷却/阶段。
ai.varietyCycle=true
# 一、二阶段最多两招，三阶段最多三招；1 表示不追加。
ai.comboMinPhase=1
ai.comboMaxAttacks=3
# 铺场中搭配稀疏的追踪光矢/天际长枪齐射，不叠整套弹幕倍率。
# 总开关 ai.combos=false 同时关闭追加和协奏；破晓/羽毛/星网/涟漪不叠射。
ai.supportVolleys=true
ai.supportCount=3
ai.supportIntervalTicks=40
ai.supportLockTicks=10
ai.supportSpeedMultiplier=1.35
# r12 普通弹候选数额外翻倍；不复制光柱、涟漪或交互体。
global.barrageMultiplier=2
# 现有逐招参数再乘节奏系数；普通起手最少 8 tick，破晓最少 16 tick。
# 波次缩短仅影响普通弹幕，冲刺/回流/涟漪及交互内部时序保持完整。
tempo.intervalScale=0.75
tempo.windupScale=0.4
tempo.recoveryScale=0.3
# 每次合适主招开始时抽签一次：一/二/三阶段默认 45%/60%/75%。
# 三阶段已抽中双招时，再以 40% 概率加第三招；最多包含主招共三招。
ai.concurrentAttacks=true
ai.concurrentChance=0.45
ai.concurrentPhaseBonus=0.15
ai.concurrentThirdChance=0.4
ai.concurrentMaxAttacks=3
ai.concurrentStaggerTicks=8
# 每个辅招独立多波发射，默认使用自身 60% 的复制束数。
ai.concurrentDensity=0.6
# 每轮并发辅招合计预算；主招与辅招共用下面的存活硬上限。
ai.concurrentShotBudget=1600
global.maxActiveShots=9600
""";
}
}
