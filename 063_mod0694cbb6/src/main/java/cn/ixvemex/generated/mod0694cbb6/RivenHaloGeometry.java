/*
 * Builds and draws a two-part halo. The static initializer assembles a body mesh and a light mesh
 * once for each half, plus one shared spark crystal. solid draws the body meshes and aura the
 * light meshes, with each half placed by transform, which applies a shared spin, a slow wobble and
 * a jitter mirrored between halves. aura also rebuilds tear strands on every call because their
 * shape depends on the tick, and it animates sparks; render draws solid then aura.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Two mirrored halo arcs with glowing trims, glyph strokes, tears and sparks. */
public final class RivenHaloGeometry {
  private static final double PI = Math.PI;
  private static final CelestialHaloMesh[] BODY = {new CelestialHaloMesh(), new CelestialHaloMesh()};
  private static final CelestialHaloMesh[] LIGHT = {new CelestialHaloMesh(), new CelestialHaloMesh()};
  private static final CelestialHaloMesh SPARK = new CelestialHaloMesh();

  static {
    for (int half = 0; half < 2; half++) build(half);
    SPARK.crystal(0.0, 0.0, 0.034, 0.009, 0.008, 0xFFEAC5, 0.88);
  }

  private static void build(int half) {
    CelestialHaloMesh body = BODY[half];
    CelestialHaloMesh light = LIGHT[half];
    // Each arc spans about 2.90 radians centred on half * PI, which leaves a gap of about 0.24
    // radians between the two halves at each end.
    double start = -1.4507963267948965 + half * PI;
    double end = 1.4507963267948965 + half * PI;

    // Concentric bands forming each arc.
    body.band(1.230, 0.235, 0.105, start, end, 80, 0x514E58, 1.0);
    body.band(1.425, 0.046, 0.127, start, end, 80, 0xB7A991, 1.0);
    body.band(1.045, 0.045, 0.123, start, end, 80, 0xD8BC7B, 1.0);
    body.band(1.290, 0.069, 0.115, start, end, 80, 0xBA9456, 1.0);

    // Every trim, glyph and strand below is built twice, mirrored to both faces through side.
    for (int side : new int[]{-1, 1}) {
      double z = side * 0.132;
      light.arc(1.190, start, end, z, 0.008, 0xFFF0B2, 0.96, 80);
      light.arc(1.190, start, end, z, 0.026, 0xFFAF36, 0.15, 80);
      light.arc(1.460, start, end, side * 0.100, 0.004, 0xFFE4B2, 0.65, 80);

      // Glyph strokes, drawn as thin tubes.
      for (int i = 0; i < 19; i++) {
        // Spreads 19 glyphs evenly, inset 0.075 radians from each end: i = 0 sits at start + 0.075
        // and i = 18 at end - 0.075.
        double along = start + 0.075 + (end - start - 0.150) * i / 18.0;
        // Each pair is an angle offset and then a radial offset. Consecutive points join into 7
        // tubes, and the glyph below into 5.
        double[][] path = {{-0.046, -0.048}, {0.046, -0.048}, {0.046, 0.048}, {-0.030, 0.048}, {-0.030, -0.026}, {0.023, -0.026}, {0.023, 0.022}, {-0.006, 0.022}};
        for (int j = 0; j < path.length - 1; j++) {
          body.tube(CelestialHaloMesh.polar(1.290 + path[j][1], along + path[j][0], side * 0.118),
              CelestialHaloMesh.polar(1.290 + path[j + 1][1], along + path[j + 1][0], side * 0.118),
              0.0060, 0x302831, 1.0);
        }
        double[][] glyph = {{-0.031, -0.033}, {-0.031, 0.039}, {0.034, 0.039}, {0.034, -0.028}, {0.0, -0.028}, {0.0, 0.014}};
        for (int j = 0; j < glyph.length - 1; j++) {
          body.tube(CelestialHaloMesh.polar(1.108 + glyph[j][1], along + glyph[j][0], side * 0.110),
              CelestialHaloMesh.polar(1.108 + glyph[j + 1][1], along + glyph[j + 1][0], side * 0.110),
              0.0045, 0xE4C68A, 1.0);
        }
      }

      // Jagged tapered strands at both ends.
      for (int endIndex = 0; endIndex < 2; endIndex++) {
        double endAngle = endIndex == 0 ? start : end;
        double sign = endIndex == 0 ? 1.0 : -1.0;
        CelestialHaloMesh.P last = CelestialHaloMesh.polar(1.460, endAngle, z);
        for (int j = 1; j <= 7; j++) {
          // Seven segments step from radius 1.460 down to 1.061. They zigzag between 0.014 and
          // 0.055 radians, plus 0.004 per step, into the arc; j = 1 lands at radius 1.403, 0.018
          // radians in.
          double radius = 1.460 - j * 0.057;
          double angle = endAngle + sign * (j % 2 == 0 ? 0.055 : 0.014) + sign * j * 0.004;
          CelestialHaloMesh.P next = CelestialHaloMesh.polar(radius, angle, z);
          body.tube(last, next, 0.012, 0x19121E, 1.0);
          light.tube(last.add(new CelestialHaloMesh.P(0, 0, side * 0.004)), next.add(new CelestialHaloMesh.P(0, 0, side * 0.004)), 0.0034, 0xFFD17E, 0.95);
          last = next;
        }
      }
    }

    // Crystal caps with thin light rays.
    for (double baseAngle : new double[]{-0.94, -0.38, 0.38, 0.94}) {
      double angle = baseAngle + half * PI;
      body.crystal(1.390, angle, 0.460, 0.064, 0.105, 0xE5C382, 1.0);
      body.crystal(1.400, angle - 0.073, 0.310, 0.033, 0.069, 0x958678, 1.0);
      body.crystal(1.400, angle + 0.077, 0.350, 0.033, 0.074, 0xC2A971, 1.0);
      for (int i = -1; i <= 1; i += 2) {
        // Each ray runs from radius 1.490 to 1.800 while its z narrows from ±0.085 to ±0.018.
        light.tube(CelestialHaloMesh.polar(1.490, angle, i * 0.085), CelestialHaloMesh.polar(1.800, angle, i * 0.018), 0.003, 0xFFE2A2, 0.72);
      }
    }
  }

  /**
   * Turns 0.01 radians per tick, a full turn about every 628 ticks.
   */
  public static double spin(double tick) { return tick * 0.0100; }
  public static double opacity(double tick) { return 0.42 + 0.20 * (0.5 + 0.5 * Math.sin(tick * 0.024)); }

  /** Periodic jitter amplitude with short sharp peaks. */
  public static double tremor(double tick) {
    // Ranges from 0.009 to 0.031. The sixth power keeps it near 0.009 except close to the sine's
    // peak; a sine of 0 adds only 0.00034.
    return 0.009 + 0.022 * Math.pow(0.5 + 0.5 * Math.sin(tick * 0.120), 6.0);
  }

  private static HunyuanHaloGeometry.Vertex transform(HunyuanHaloGeometry.Vertex out, double tick, int half) {
    double spinAngle = spin(tick);
    double tremorAmount = tremor(tick);
    double sign = half == 0 ? 1.0 : -1.0;
    // sign mirrors the sideways offset between the halves, and the y and z jitter are
    // phase-shifted by PI, so the halves shake opposite each other.
    double localX = sign * (0.014 + tremorAmount * (0.5 + 0.5 * Math.sin(tick * 0.87)));
    double localY = tremorAmount * 0.32 * Math.sin(tick * 1.17 + half * PI);
    // The local offset is rotated by the spin angle so the jitter turns with the halo; aura's
    // moving transform passes zeros in these slots.
    return CelestialHaloMesh.transform(out, 1.0, spinAngle,
        0.065 * Math.sin(tick * 0.014), 0.055 * Math.cos(tick * 0.017),
        localX * Math.cos(spinAngle) - localY * Math.sin(spinAngle),
        localX * Math.sin(spinAngle) + localY * Math.cos(spinAngle),
        tremorAmount * 0.40 * Math.sin(tick * 0.93 + half * PI), opacity(tick));
  }

  public static void solid(HunyuanHaloGeometry.Vertex out, double tick) {
    for (int half = 0; half < 2; half++) BODY[half].draw(transform(out, tick, half));
  }

  public static void aura(HunyuanHaloGeometry.Vertex out, double tick) {
    for (int half = 0; half < 2; half++) LIGHT[half].draw(transform(out, tick, half));
    HunyuanHaloGeometry.Vertex moving = CelestialHaloMesh.transform(out, 1.0, spin(tick),
        0.065 * Math.sin(tick * 0.014), 0.055 * Math.cos(tick * 0.017), 0.0, 0.0, 0.0, opacity(tick));
    CelestialHaloMesh tears = new CelestialHaloMesh();
    for (int side : new int[]{-1, 1}) {
      CelestialHaloMesh.P last = new CelestialHaloMesh.P(-0.160, side * 1.200, -0.140);
      for (int i = 1; i <= 9; i++) {
        double fraction = i / 9.0;
        CelestialHaloMesh.P next = new CelestialHaloMesh.P(
            -0.160 + 0.320 * fraction,
            side * (1.200 + 0.05 * Math.sin(i * 2.1 + tick * 0.46) * Math.sin(PI * fraction)),
            -0.140);
        // Each segment is drawn as a thin tube at high alpha plus a wider tube at low alpha.
        tears.tube(last, next, 0.0050, 0xFFF0BE, 0.85);
        tears.tube(last, next, 0.0190, 0xFFAA32, 0.13);
        last = next;
      }

      // Tear strands along the vertical radius.
      last = new CelestialHaloMesh.P(0.0, side * 0.840, -0.130);
      for (int j = 1; j <= 13; j++) {
        double y = side * (0.840 + j * 0.077);
        CelestialHaloMesh.P next = new CelestialHaloMesh.P(0.030 * Math.sin(j * 2.6 + tick * 0.32), y, -0.130 + 0.025 * Math.sin(j + tick * 0.16));
        // The factor 1 - j/17 fades the strand from about 0.94 at j = 1 to about 0.24 at j = 13.
        double alpha = (0.42 + 0.36 * Math.pow(Math.sin(tick * 0.14 + j * 0.14), 2.0)) * (1.0 - j / 17.0);
        tears.tube(last, next, 0.0070, 0xFFDA89, alpha);
        tears.tube(last, next, 0.0250, 0x9D6AFF, alpha * 0.18);
        last = next;
      }

      // Sparks drifting outward along the vertical axis.
      for (int i = 0; i < 12; i++) {
        // Each spark's age cycles from 0 to 1 about every 56 ticks, staggered by twelfths. As age
        // grows, the spark moves outward, and the transform gets 0.60 + age and 1 - age.
        double age = (tick * 0.018 + i / 12.0) % 1.0;
        double angle = i * 2.4 + tick * 0.004;
        double x = Math.cos(angle) * (0.060 + age * 0.290);
        double y = side * (1.180 + age * 0.620);
        double z = Math.sin(angle) * 0.100;
        SPARK.draw(CelestialHaloMesh.transform(moving, 0.60 + age, angle, 0, 0, x, y, z, 1.0 - age));
      }
    }
    tears.draw(moving);
  }

  public static void render(HunyuanHaloGeometry.Vertex out, double tick) {
    solid(out, tick);
    aura(out, tick);
  }

  private RivenHaloGeometry() {}
}
