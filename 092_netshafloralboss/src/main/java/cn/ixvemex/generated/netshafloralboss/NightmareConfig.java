/*
 * Registers client config keys in a static initializer on one Forge builder, then builds SPEC
 * last, so every static field is set once the class loads. Booleans switch desktop letters, local
 * username use, time reminders and holiday letters. Integer ranges bound letter chance, interval
 * and daily limit, and birthday is a string that must be empty or MM-DD.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraftforge.common.ForgeConfigSpec;

public final class NightmareConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue DESKTOP_LETTERS;
    public static final ForgeConfigSpec.BooleanValue LOCAL_USERNAME;
    public static final ForgeConfigSpec.BooleanValue LOCAL_REMINDERS;
    public static final ForgeConfigSpec.BooleanValue FESTIVAL_LETTERS;
    public static final ForgeConfigSpec.ConfigValue<String> BIRTHDAY;
    public static final ForgeConfigSpec.IntValue LETTER_CHANCE;
    public static final ForgeConfigSpec.IntValue LETTER_INTERVAL;
    public static final ForgeConfigSpec.IntValue LETTER_DAILY_LIMIT;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        DESKTOP_LETTERS = b.comment("允许本机桌面剧情 TXT，不覆盖文件。开花告别信与解放信各自遵守额度。设为 false 关闭所有桌面信。").define("desktopLetters", true);
        LOCAL_USERNAME = b.comment("隐藏或解放状态使用本机登录用户名作为称呼，仅本地显示。Local username stays on this client.").define("localUsername", true);
        LOCAL_REMINDERS = b.comment("按本机时间随机提醒吃饭、喝水和休息。Local-time meal and rest reminders.").define("localTimeReminders", true);
        FESTIVAL_LETTERS = b.comment("解放后按本机日历在重要节日寄信，每年每节日一封。Holiday letters on the local calendar.").define("festivalLetters", true);
        // The validator accepts only strings; an empty string is kept as the off setting.
        BIRTHDAY = b.comment("本地生日 MM-DD；留空关闭。系统没有可靠通用的账户生日接口，可用 /netsha_birthday set 月 日 设置。Local birthday, never uploaded.")
                .define("birthday", "", v -> v instanceof String s && (s.isEmpty() || isValidBirthday(s)));
        LETTER_CHANCE = b.comment("解放后每次抽取来信概率，百分比。Liberated letter chance percent.").defineInRange("liberatedLetterChance", 65, 0, 100);
        LETTER_INTERVAL = b.comment("随机来信抽取间隔，真实分钟。Letter interval in real minutes.").defineInRange("liberatedLetterIntervalMinutes", 15, 1, 1440);
        LETTER_DAILY_LIMIT = b.comment("每日随机来信上限；生日、节日和回归信独立计数。Daily random letter limit.").defineInRange("liberatedLetterDailyLimit", 4, 0, 24);
        // Only keys defined before this call are part of SPEC.
        SPEC = b.build();
    }

    /**
     * Adds the "--" prefix so MonthDay.parse reads the ISO "--MM-DD" form: "02-29" passes, while
     * "13-01" and "2-5" throw and return false.
     */
    private static boolean isValidBirthday(String value) {
        try {
            java.time.MonthDay.parse("--" + value);
            return true;
        } catch (java.time.DateTimeException ex) {
            return false;
        }
    }
}
