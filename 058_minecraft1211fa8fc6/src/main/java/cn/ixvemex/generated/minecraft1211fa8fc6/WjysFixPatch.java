/*
 * Runs at mod initialisation to build the config and log one status line per fix, followed by a
 * total count. Any failure is swallowed so startup continues.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模组主入口。
 *
 * <p>原版六项逻辑缺陷修复的补丁模组，覆盖首领僵尸出生血量、
 * 物品栏 Q 键长矛戳刺动画、干海带块燃烧时间浮点误差、副手火焰附加漏触发、
 * 村民升级强制等待、村民升级经验溢出。
 *
 * <p>初始化任何异常均被内部捕获并降级为日志警告，绝不影响游戏正常启动。
 */
public final class WjysFixPatch implements ModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("WJYsFixPatch");

    @Override
    public void onInitialize() {
        try {
            // 加载配置并打印各修复项生效摘要
            BugFixConfig.logSummary();
            // The count comes from the enum itself, so it follows added constants without edits
            // here.
            LOGGER.info("WJY's Fix Patch 初始化完成：共 {} 个修复项，详见上方摘要",
                    BugFix.values().length);
        } catch (Throwable t) {
            // 生产稳定性优先：初始化异常仅记录警告，不向上抛出，不打断游戏启动
            LOGGER.warn("WJY's Fix Patch 初始化日志输出失败（不影响修复）", t);
        }
    }
}
