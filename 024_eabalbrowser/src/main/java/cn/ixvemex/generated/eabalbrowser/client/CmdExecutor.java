/*
 * Runs command buttons by turning their command lines into jobs on one static FIFO queue that the
 * client tick drains. runButton cleans the lines, then either opens the chat box with the first
 * line or queues every line with a tick offset. endTick must be called once per client tick: it
 * advances the shared counter and sends jobs from the head of the queue while their tick has come.
 * fail and execute report to the player in chat or on the HUD and play a sound.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_408;
import net.minecraft.class_634;

/**
 * 命令按钮执行器。
 *
 * <p>命令不在按键回调里直接发送，而是统一放进客户端 tick 队列：
 * <ul>
 *   <li>真正发包只发生在 {@code endTick} 里；</li>
 *   <li>多条命令按间隔排进同一队列，按顺序执行；</li>
 *   <li>打开聊天输入框等 GUI 操作在 {@link #runButton} 里直接完成。</li>
 * </ul>
 */
public final class CmdExecutor {

    private CmdExecutor() {}

    /** 一条排队中的命令：原文（不带 '/'）+ 计划执行的 tick。 */
    private static final class Job {
        final String command;
        final long fireAt;

        Job(String command, long fireAt) {
            this.command = command;
            this.fireAt = fireAt;
        }
    }

    /** 自增 tick 计数，每次 endTick 加一。 */
    private static long tick = 0;
    /**
     * Shared by every button. Jobs are appended at the tail and taken from the head, so a job
     * never runs before one queued earlier, even if its fireAt is smaller.
     */
    private static final ArrayDeque<Job> QUEUE = new ArrayDeque<>();

    /** 触发一个命令按钮。 */
    public static void runButton(CmdButton button) {
        List<String> lines = new ArrayList<>();
        for (String raw : button.commands) {
            String c = CmdButton.cleanCommand(raw);
            if (c != null) lines.add(c);
        }
        if (lines.isEmpty()) {
            fail(button, "该按钮还没有填写命令");
            return;
        }

        if (button.chatInputOnly) {
            // 只带入聊天输入框，不自动发送：让玩家补完参数自己回车。
            // 多条命令只能带入第一条，其余在提示里告知。
            openChatWith(class_310.method_1551(), lines);
            return;
        }

        // With delayBetween, line i fires 20·i ticks after now: at tick 100, three lines get 100,
        // 120 and 140. Without it, all lines share one tick and run in a single endTick, still in
        // order.
        long gap = button.delayBetween ? 20L : 0;
        for (int i = 0; i < lines.size(); i++) {
            QUEUE.addLast(new Job(lines.get(i), tick + gap * i));
        }
    }

    /** 打开带参聊天输入框：第一条命令作为输入框草稿（带 '/'）。 */
    private static void openChatWith(class_310 client, List<String> lines) {
        // The draft gets a space after the command so the player can type arguments straight away.
        client.method_1507(new class_408("/" + lines.get(0) + " ", false));
        if (lines.size() > 1 && client.field_1724 != null) {
            client.field_1724.method_7353(
                    class_2561.method_43470("输入框模式只会带入第 1 行：/" + lines.get(0))
                            .method_27692(class_124.field_1054), false);
        }
        client.method_1483().method_4873(class_1109.method_4758(class_3417.field_14627, 1.0F));
    }

    /** 每个客户端 tick 末执行到期的排队命令。 */
    public static void endTick(class_310 client) {
        // The counter moves before the check, so a job queued at tick t with no gap runs on the
        // next endTick, not in the same one.
        tick++;
        while (!QUEUE.isEmpty() && QUEUE.peekFirst().fireAt <= tick) {
            execute(client, QUEUE.pollFirst());
        }
    }

    /** 是否还有命令在排队。 */
    public static boolean busy() {
        return !QUEUE.isEmpty();
    }

    /** 真正发包，在客户端 tick 里调用。 */
    private static void execute(class_310 client, Job job) {
        class_634 handler = client.method_1562();
        // The job has already been polled, so when either is missing it is dropped rather than
        // retried. The HUD message appears only when the player is absent and field_1705 exists.
        if (client.field_1724 == null || handler == null) {
            // 不在游戏中时在 HUD 上提示，并播放失败音效。
            if (client.field_1705 != null && client.field_1724 == null) {
                client.field_1705.method_1758(class_2561.method_43470("无法执行：/" + job.command + "（当前不在游戏中）")
                        .method_27692(class_124.field_1061), false);
            }
            client.method_1483().method_4873(class_1109.method_4758(class_3417.field_15008, 0.7F));
            return;
        }

        handler.method_45730(job.command);

        client.field_1724.method_7353(
                class_2561.method_43470("已执行：/" + job.command).method_27692(class_124.field_1060), false);
        client.method_1483().method_4873(class_1109.method_4758(class_3417.field_14627, 0.5F));
    }

    private static void fail(CmdButton button, String reason) {
        class_310 client = class_310.method_1551();
        client.method_1483().method_4873(class_1109.method_4758(class_3417.field_15008, 0.7F));
        if (client.field_1724 != null) {
            client.field_1724.method_7353(
                    class_2561.method_43470("[" + button.name + "] " + reason).method_27692(class_124.field_1061), false);
        }
    }
}
