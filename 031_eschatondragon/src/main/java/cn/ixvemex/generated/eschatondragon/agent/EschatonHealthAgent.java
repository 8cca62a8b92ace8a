/*
 * Rewrites the `getHealth` method of the `LivingEntity` class so that every call returns
 * `getMaxHealth` instead. Both agent entry points go through `install`. That method stops unless
 * the system property is set and the JVM supports retransformation. Otherwise it registers a
 * retransform-capable transformer, then retransforms `LivingEntity` if that class is already
 * loaded. The transformer touches only that one class and parses it with ASM. Inside
 * `getHealth()F` it emits load-this, a virtual `getMaxHealth` call and a float return at the very
 * start of the body. It also drops every return and throw from the original body, with frames
 * skipped on read and recomputed on write.
 */
package cn.ixvemex.generated.eschatondragon.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Health Agent： <b>字节码插桩 {@code LivingEntity.getHealth()}</b>，把所有生物的血量读取都改写成返回最大生命值。
 *
 * <p>用 ASM 在（重）转换时把方法开头改成：
 * <pre>
 *   public float getHealth() { return this.getMaxHealth(); }
 * </pre>
 *
 * <p><b>必须作为 Java Agent 加载</b>（premain / agentmain），并且只有在设置
 * {@code -Deschaton_dragon.health_agent=true} 时才会生效；已加载的 LivingEntity 会通过
 * {@link Instrumentation#retransformClasses} 重转换。
 */
public final class EschatonHealthAgent {

    private EschatonHealthAgent() {}

    /**
     * Runs when the agent is given on the command line at startup.
     */
    public static void premain(final String args, final Instrumentation inst) {
        install(inst);
    }

    /**
     * Runs when the agent is attached to a JVM that is already running.
     */
    public static void agentmain(final String args, final Instrumentation inst) {
        install(inst);
    }

    private static void install(final Instrumentation inst) {
        // `Boolean.getBoolean` is true only when the property exists and equals "true", ignoring
        // case, so an absent property or any other value leaves the agent off.
        if (!Boolean.getBoolean("eschaton_dragon.health_agent")) {
            // 默认禁用：只在显式开了 -Deschaton_dragon.health_agent=true 才生效
            System.err.println("[eschaton_dragon] Health Agent "
                    + "\u672a\u542f\u7528\u3002"
                    + "\u8be5 Agent \u4f1a\u8986\u76d6\u6240\u6709\u751f\u7269\u7684\u8840\u91cf\u8bfb\u53d6"
                    + "\uff0c\u4ec5\u5728\u660e\u786e"
                    + "\u9700\u8981\u65f6\u7528"
                    + " -Deschaton_dragon.health_agent=true"
                    + " \u663e\u5f0f\u5f00\u542f\u3002");
            return;
        }

        System.err.println("[eschaton_dragon] "
                + "\u8b66\u544a\uff1aHealth Agent "
                + "\u5df2\u542f\u7528\uff0c\u5168\u6e38\u620f\u6240\u6709\u751f\u7269\u7684 "
                + "getHealth() "
                + "\u5c06\u88ab\u8986\u76d6\u4e3a\u6700\u5927\u751f\u547d\u503c\u3002");
        // Checked before registering, because `retransformClasses` below would throw on a JVM
        // without retransform support.
        if (!inst.isRetransformClassesSupported()) {
            System.err.println("[eschaton_dragon] JVM \u4e0d\u652f\u6301 retransform\uff0c"
                    + "Health Agent \u672a\u542f\u7528");
            return;
        }
        // The `true` flag makes the transformer take part in retransformation. It must be added
        // before the loop so the retransform call passes through it. Classes loaded later reach it
        // when they are defined.
        inst.addTransformer(new HealthTransformer(), true);
        // 重转换已加载的 LivingEntity 类（如已加载）
        for (Class<?> c : inst.getAllLoadedClasses()) {
            // `Class.getName` uses dotted binary names, whereas the transformer compares the
            // slash-separated internal name.
            if (c.getName().equals("net.minecraft.world.entity.LivingEntity") && inst.isModifiableClass(c)) {
                try {
                    // A failure is caught per class and only logged, so `install` still returns
                    // normally.
                    inst.retransformClasses(c);
                } catch (Exception e) {
                    System.err.println("[eschaton_dragon] LivingEntity 重转换失败: " + e);
                }
            }
        }
    }

    private static final class HealthTransformer implements ClassFileTransformer {
        @Override
        public byte[] transform(
                Module module,
                ClassLoader loader,
                String internalName,
                Class<?> classBeingRedefined,
                ProtectionDomain protectionDomain,
                byte[] bytes) {
            // Returning null tells the JVM to keep the class bytes unchanged.
            if (!"net/minecraft/world/entity/LivingEntity".equals(internalName)) {
                return null;
            }
            ClassReader cr = new ClassReader(bytes);
            // 用 COMPUTE_FRAMES 让 ASM 自动重算栈帧、最大栈深和局部变量数；原有栈帧在读取时跳过
            ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_FRAMES);
            cr.accept(
                    new ClassVisitor(Opcodes.ASM9, cw) {
                        @Override
                        public MethodVisitor visitMethod(
                                int access, String name, String desc, String signature, String[] exceptions) {
                            MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                            // Matches only the no-argument overload returning float; other methods
                            // pass through untouched.
                            if ("getHealth".equals(name) && "()F".equals(desc)) {
                                return new MethodVisitor(Opcodes.ASM9, mv) {
                                    @Override
                                    public void visitCode() {
                                        // Calling `super.visitCode` first makes the inserted
                                        // instructions the first ones in the body, ahead of every
                                        // original instruction.
                                        super.visitCode();
                                        // 在方法开头插入 { aload0; invokevirtual getMaxHealth; freturn }
                                        visitVarInsn(Opcodes.ALOAD, 0);
                                        visitMethodInsn(
                                                Opcodes.INVOKEVIRTUAL,
                                                "net/minecraft/world/entity/LivingEntity",
                                                "getMaxHealth",
                                                "()F",
                                                false);
                                        // Goes through `super.visitInsn` rather than this class's
                                        // own `visitInsn`, because the override below would
                                        // swallow `FRETURN`.
                                        super.visitInsn(Opcodes.FRETURN);
                                    }

                                    @Override
                                    public void visitInsn(int opcode) {
                                        // 吞掉原方法体里的返回和抛出指令
                                        if (opcode == Opcodes.RETURN
                                                || opcode == Opcodes.FRETURN
                                                || opcode == Opcodes.IRETURN
                                                || opcode == Opcodes.LRETURN
                                                || opcode == Opcodes.DRETURN
                                                || opcode == Opcodes.ARETURN
                                                || opcode == Opcodes.ATHROW) {
                                            // Every other original instruction is still emitted
                                            // after the inserted return, so it is never reached.
                                            return; // 不委派到下一个 visitor
                                        }
                                        super.visitInsn(opcode);
                                    }
                                };
                            }
                            return mv;
                        }
                    },
                    ClassReader.SKIP_FRAMES);
            // The returned bytes replace the class definition.
            return cw.toByteArray();
        }
    }
}
