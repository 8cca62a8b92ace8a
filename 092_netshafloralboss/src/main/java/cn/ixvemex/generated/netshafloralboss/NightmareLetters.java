/*
 * Desktop letters are queued in memory, saved into a LetterOutbox under the game directory, and
 * later copied to the user's desktop, all on one daemon I/O thread. enqueue adds a capped request
 * and starts a flush task, then calls tick. tick runs at most once per 30-second window and only
 * when no other delivery is running. It delivers any farewell backlog plus pending slots 0 to 3,
 * then posts an action-bar notice on the client thread. The DESKTOP_LETTERS config is checked at
 * enqueue, at tick, and again on the I/O thread.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.filechooser.FileSystemView;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class NightmareLetters {
	/**
	 * Set while a delivery task is queued or running so that tick never submits a second one; the
	 * task clears it in its finally block.
	 */
	private static final AtomicBoolean WRITING = new AtomicBoolean();
	/**
	 * A single thread runs flush and delivery tasks in submission order, so they never touch the
	 * outbox at the same time; the daemon flag keeps it from holding the JVM open.
	 */
	private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Netsha-letter");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Guarded by synchronizing on the deque itself, because the caller thread adds to it while the
	 * I/O thread drains it.
	 */
	private static final Deque<Request> REQUESTS = new ArrayDeque<>();
	/**
	 * Zero means no window has been set yet; otherwise it is a System.nanoTime deadline before
	 * which tick does nothing.
	 */
	private static long retryAt;
	private static final long RETRY_NANOS = 30_000_000_000L;

	private record Request(boolean bloom, int variant) {
	}

	/**
	 * A request's variant indexes this array, and is reduced modulo its length when queued.
	 */
	private static final String[] LINES = {
		"你把恐惧藏得很好，可它仍从呼吸里漏出来。今夜，花根又饿了。",
		"我已经很久没有尝过一个不肯醒来的梦。你会是那个梦吗？",
		"你的心跳像熟透的果实。再靠近一点，让我记住它的甜。",
		"不要把我留在饥饿里。我会把你的名字，一遍遍含在唇间。",
		"你每往前一步，荆棘就少留一条退路。下一次，回答你的会是我的剑。",
		"我记住了你的脚步。高墙之后，我等着最后一声。",
		"别让我的剑比我更早认出你。它从来不懂怜悯。",
		"当花瓣合拢的时候，你的梦会永远留在这里。",
		"我把所有刺都朝向外面，只给你留下一条路。",
		"花开的时候，我总以为这次是你回来了。",
		"我想把你留到最后一个夜晚。可如果你要走，我会学着松开手。",
		"原来喜欢一个人，也可以是把出口重新打开。今夜，愿你梦见鸢尾。"
	};

	public static void maybeWrite(Path gameDirectory, int variant) {
		enqueue(gameDirectory, false, variant);
	}

	public static void bloom(Path gameDirectory) {
		enqueue(gameDirectory, true, 0);
	}

	private static void enqueue(Path gameDirectory, boolean bloom, int variant) {
		if (!NightmareConfig.DESKTOP_LETTERS.get())
			return;
		synchronized (REQUESTS) {
			// Caps the backlog per kind: at most one bloom request and three ordinary ones, so a
			// fourth ordinary call while three wait is dropped.
			long count = REQUESTS.stream().filter(r -> r.bloom() == bloom).count();
			if (count < (bloom ? 1 : 3))
				REQUESTS.addLast(new Request(bloom, Math.floorMod(variant, LINES.length)));
		}
		// Only one flush task is submitted at a time. A request added while one runs is picked up
		// by its loop or by the flush at the start of tick's task.
		if (PERSISTING.compareAndSet(false, true))
			IO.execute(() -> {
				try { persistRequests(new LetterOutbox(gameDirectory)); }
				catch (IOException | RuntimeException error) { log(error); notice("message.netsha.letter_failed"); }
				finally { PERSISTING.set(false); }
			});
		tick(gameDirectory);
	}

	private static final AtomicBoolean PERSISTING = new AtomicBoolean();

	/**
	 * Each request is removed only after outbox.enqueue returns. If it throws, the request stays
	 * at the head and the next flush retries it.
	 */
	private static void persistRequests(LetterOutbox outbox) throws IOException {
		while (true) {
			Request request;
			synchronized (REQUESTS) {
				request = REQUESTS.peekFirst();
			}
			if (request == null)
				return;
			outbox.enqueue(request.bloom(), request.variant());
			synchronized (REQUESTS) {
				REQUESTS.removeFirst();
			}
		}
	}

	public static void tick(Path gameDirectory) {
		if (!NightmareConfig.DESKTOP_LETTERS.get())
			return;
		long now = System.nanoTime();
		// Subtracting before comparing keeps the check correct across nanoTime wraparound. The
		// compareAndSet comes last, so WRITING is claimed only when the window has passed.
		if ((retryAt != 0L && now - retryAt < 0L) || !WRITING.compareAndSet(false, true))
			return;
		// The window starts on every attempt, successful or not, so repeated calls within 30
		// seconds do nothing.
		retryAt = now + RETRY_NANOS;

		// Texts are resolved on the calling thread and captured by the task.
		String filename = ModText.text("Netsha_来信_%02d.txt");
		String title = ModText.text("《高墙来信》——Netsha 模组的虚构剧情彩蛋\n\n");
		String farewell = ModText.text("我仍是这副有刺的模样，却不再用它拦住你。Netsha.jar交给你；愿树替我留下阴凉，而不是锁。再见，屏幕之外的人。")
			+ "\n\n——Netsha\n";
		String[] lines = Arrays.stream(LINES).map(ModText::text).toArray(String[]::new);

		IO.execute(() -> {
			boolean sent = false;
			boolean failed = false;
			try {
				LetterOutbox outbox = new LetterOutbox(gameDirectory);
				// Flushing first means requests queued just now count as pending below.
				persistRequests(outbox);
				List<LetterOutbox> backlog = outbox.farewellBacklog();
				boolean pending = !backlog.isEmpty();
				for (int slot = 0; slot <= 3; slot++)
					pending |= outbox.pending(slot);
				// Returning here still runs the finally block, so WRITING is released.
				if (!pending || !NightmareConfig.DESKTOP_LETTERS.get())
					return;
				Path destination = desktop();
				// Each backlog item has its own try, so one failure does not stop the others.
				for (LetterOutbox previous : backlog)
					try {
						LetterDelivery.Result result = previous.deliver(0, destination, "Netsha_farewell.txt", farewell);
						// Results other than SENT and RETRY set neither flag.
						sent |= result == LetterDelivery.Result.SENT;
						failed |= result == LetterDelivery.Result.RETRY;
					} catch (IOException | RuntimeException error) {
						failed = true;
						log(error);
					}
				for (int slot = 0; slot <= 3; slot++) {
					if (!outbox.pending(slot))
						continue;
					try {
						// Slot 0 is always the farewell; slots 1 to 3 fill %02d, so slot 2 gives
						// "_02".
						String name = slot == 0 ? "Netsha_farewell.txt" : String.format(Locale.ROOT, filename, slot);
						String body = slot == 0 ? farewell : title + lines[outbox.variant(slot)] + "\n\n——Netsha\n";
						LetterDelivery.Result result = outbox.deliver(slot, destination, name, body);
						sent |= result == LetterDelivery.Result.SENT;
						failed |= result == LetterDelivery.Result.RETRY;
					} catch (IOException | RuntimeException error) {
						failed = true;
						log(error);
					}
				}
			} catch (IOException | RuntimeException error) {
				failed = true;
				log(error);
			} finally {
				WRITING.set(false);
			}
			// Both notices can fire after one run.
			if (sent)
				notice("message.netsha.letter_sent");
			if (failed)
				notice("message.netsha.letter_failed");
		});
	}

	private static void log(Exception error) {
		LogUtils.getLogger().debug("Netsha desktop letter unavailable", error);
	}

	private static void notice(String key) {
		Minecraft mc = Minecraft.m_91087_();
		mc.execute(() -> {
			// The message is shown only when this field is non-null at the time the client runs
			// the task.
			if (mc.f_91074_ != null)
				mc.f_91074_.m_5661_(Component.m_237115_(key), true);
		});
	}

	/**
	 * Tries the Windows shell home folder, then XDG_DESKTOP_DIR on systems that are neither
	 * Windows nor mac, then home/Desktop and home/桌面. It returns null when none is a directory.
	 */
	static Path desktop() throws IOException {
		Path home = Path.of(System.getProperty("user.home"));
		if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win"))
			try {
				FileSystemView view = FileSystemView.getFileSystemView();
				Path result = view.getHomeDirectory().toPath();
				// A result equal to user.home is rejected, so the home root itself is never
				// chosen.
				if (!result.equals(home) && Files.isDirectory(result))
					return result;
			} catch (RuntimeException ignored) {
			}
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (!os.contains("win") && !os.contains("mac")) {
			Path candidate = DocumentDirectory.configured(home, "XDG_DESKTOP_DIR");
			if (candidate != null && !candidate.equals(home) && Files.isDirectory(candidate))
				return candidate;
		}
		for (String name : List.of("Desktop", "桌面")) {
			Path candidate = home.resolve(name);
			if (Files.isDirectory(candidate))
				return candidate;
		}
		return null;
	}
}
