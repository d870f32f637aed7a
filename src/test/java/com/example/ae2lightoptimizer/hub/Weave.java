/*
 * Rewrites a class's bytes so the class implements given interfaces. Each of the interfaces'
 * abstract methods forwards to a static method on impl, with the instance prepended as the first
 * argument. The result is defined through a private lookup on neighbour. into must run before the
 * target class is loaded, because a class loader defines a class name only once. call and field
 * open private members reflectively, and bytes reads class files through the test class loader.
 */
package com.example.ae2lightoptimizer.hub;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Stands in for the weave where the project builds a host object itself and casts it to a mixin
 * interface (no test subclass can take its place): before the host class loads, it gets the
 * interfaces, each method calling impl's static method of that name with the host first.
 */
public final class Weave {
    private Weave() {
    }

    public static void into(String target, Class<?> neighbour, String impl, Class<?>... ifaces) {
        // The internal slash form is needed for the forwarding descriptor built below.
        String owner = target.replace('.', '/');
        List<String[]> methods = new ArrayList<>();
        for (Class<?> iface : ifaces) {
            new ClassReader(bytes(iface.getName())).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                    // Only abstract methods declared directly by each interface are collected.
                    // Returning null skips their bodies.
                    if ((access & Opcodes.ACC_ABSTRACT) != 0) methods.add(new String[] {name, desc});
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        // COMPUTE_MAXS allows visitMaxs(0, 0) below. The added methods have no branches, so they
        // need no stack map frames.
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes(target)).accept(new ClassVisitor(Opcodes.ASM9, out) {
            @Override
            public void visit(int version, int access, String name, String sig, String superName, String[] own) {
                // The new interfaces are appended after the class's existing ones, filling the
                // null slots that copyOf adds.
                String[] more = java.util.Arrays.copyOf(own, own.length + ifaces.length);
                for (int i = 0; i < ifaces.length; i++) more[own.length + i] = Type.getInternalName(ifaces[i]);
                super.visit(version, access, name, sig, superName, more);
            }

            @Override
            public void visitEnd() {
                for (String[] m : methods) {
                    // Each forwarder is public, with no generic signature and no declared
                    // exceptions.
                    MethodVisitor mv = super.visitMethod(Opcodes.ACC_PUBLIC, m[0], m[1], null, null);
                    mv.visitCode();
                    // Slot 0 holds this, which becomes the static method's first argument.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    int slot = 1;
                    for (Type arg : Type.getArgumentTypes(m[1])) {
                        // getOpcode picks the load matching each type, and long and double take
                        // two slots. For (JI), the long loads from slot 1 and the int from slot 3.
                        mv.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
                        slot += arg.getSize();
                    }
                    // The static method's descriptor is the interface method's with the host type
                    // inserted first, so (I)V on host a/B becomes (La/B;I)V. impl must declare
                    // that exact signature, or the call fails only when it runs.
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, impl.replace('.', '/'), m[0], "(L" + owner + ";" + m[1].substring(1), false);
                    // For void methods, getOpcode maps IRETURN to a plain RETURN.
                    mv.visitInsn(Type.getReturnType(m[1]).getOpcode(Opcodes.IRETURN));
                    mv.visitMaxs(0, 0);
                    mv.visitEnd();
                }
                super.visitEnd();
            }
        }, 0);
        try {
            // The rewritten class is defined in neighbour's class loader and package, so neighbour
            // must share the target's package.
            MethodHandles.privateLookupIn(neighbour, MethodHandles.lookup()).defineClass(out.toByteArray());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a host's private method, with no argument when type is null. */
    public static Object call(Object self, Class<?> owner, String name, Class<?> type, Object arg) {
        try {
            // getDeclaredMethod looks only at owner itself, not its superclasses.
            java.lang.reflect.Method m = type == null ? owner.getDeclaredMethod(name) : owner.getDeclaredMethod(name, type);
            m.setAccessible(true);
            // invoke returns null for a void method.
            return type == null ? m.invoke(self) : m.invoke(self, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static java.lang.reflect.Field field(Class<?> owner, String name) {
        try {
            // As with call, only fields declared on owner itself are found.
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String className) {
        // A dotted name such as a.b.C is read from the resource a/b/C.class.
        try (InputStream in = Weave.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
