/*
 * Runs as a command-line tool. It renders the grand court layout for a fixed seed over x and z
 * from -80 to 79 and y from -16 to 32, using the directory from the first argument and the layout
 * version from the second. The output is a raw byte grid, a palette file and a bounds file.
 */
package cn.ixvemex.generated.moded266e74;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * 把布局生成器的结果导出为紧凑的体素数据，便于预览。
 */
public final class CourtLayoutExport {
	private CourtLayoutExport() {
	}

	public static void main(String[] args) throws IOException {
		final Path dir = Path.of(args.length > 0 ? args[0] : "build/court-preview");
		// 传 0 时使用不带版本参数的生成重载。
		final int version = args.length > 1 ? Integer.parseInt(args[1]) : 4;
		final int min = -80;
		final int max = 79;
		final int ground = -16;
		final int top = 32;
		final int height = top - ground + 1;
		final int size = max - min + 1;
		// The grid is 160 × 160 × 49 = 1,254,400 bytes, ordered by x, then z, then y, so y changes
		// fastest. The point (-80, -16, -80) is at index 0.
		final byte[] world = new byte[size * size * height];
		// Each byte is the material ordinal, which is also the line number of that material in
		// palette.txt.
		GrandCourtLayout.Sink sink = (x, y, z, material) -> world[((x - min) * size
				+ z - min) * height + y - ground] = (byte) material.ordinal();
		if (version == 0) {
			GrandCourtLayout.generate(sink, min, max, min, max, 4_729L);
		} else {
			GrandCourtLayout.generate(sink, min, max, min, max, 4_729L, version);
		}
		Files.createDirectories(dir);
		Files.write(dir.resolve("layout.bin"), world);
		Files.writeString(dir.resolve("palette.txt"), String.join("\n", Arrays.stream(
				GrandCourtLayout.Material.values()).map(Enum::name).toList()));
		// One min/max pair serves for both x and z, followed by the ground and top heights.
		Files.writeString(dir.resolve("bounds.txt"), min + " " + max + " "
				+ ground + " " + top);
		System.out.println("已导出实际建筑布局，版本：" + version);
	}
}
