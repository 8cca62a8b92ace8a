/*
 * Maps a slash effect's age in ticks to one of 7 frames in a 4-by-2 atlas of 512-pixel cells, plus
 * a fade-out alpha.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Frame selection and UV mapping for the slash sprite atlas. */
public final class RivenSlashAnimation {
  public static final int FRAME_COUNT = 7;
  public static final int FRAME_SIZE = 512;
  public static final int COLUMNS = 4;
  public static final int ROWS = 2;
  public static final int ATLAS_WIDTH = FRAME_SIZE * COLUMNS;
  public static final int ATLAS_HEIGHT = FRAME_SIZE * ROWS;

  public static int frame(double age) {
    if (!Double.isFinite(age) || age < 0.0D || age >= 16.0D) return -1;
    // Age 10 gives floor(70 / 16) = 4, and ages outside 0 to 16 return -1.
    return Math.min(FRAME_COUNT - 1, (int) Math.floor(age * FRAME_COUNT / 16.0D));
  }

  public static float alpha(double age) {
    // Fades over the last two ticks, so age 15 gives 0.5.
    return frame(age) < 0 ? 0.0F : (float) Math.min(1.0D, (16.0D - age) / 2.0D);
  }

  /**
   * Half-pixel insets keep sampling inside the cell; frame 5 is column 1, row 1, so u0 = 512.5 /
   * 2048.
   */
  public static float u0(int frame) { return (frame % COLUMNS * FRAME_SIZE + 0.5F) / ATLAS_WIDTH; }
  public static float u1(int frame) { return ((frame % COLUMNS + 1) * FRAME_SIZE - 0.5F) / ATLAS_WIDTH; }
  public static float v0(int frame) { return (frame / COLUMNS * FRAME_SIZE + 0.5F) / ATLAS_HEIGHT; }
  public static float v1(int frame) { return ((frame / COLUMNS + 1) * FRAME_SIZE - 0.5F) / ATLAS_HEIGHT; }

  private RivenSlashAnimation() {}
}
