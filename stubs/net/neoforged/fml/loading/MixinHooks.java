// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The loader's part of the mixins a mod's mixin config lists, for the one kind this mod uses: a
 * static @ModifyVariable(argsOnly) at the head of a library method, applied to the argument that
 * the method's caller hands here. The annotations are read from the class file, as the mixin
 * system does; nothing is woven into bytecode.
 */
public final class MixinHooks {
    private record Handler(String target, List<?> methods, Method method) {}
    private static final List<Handler> handlers = new ArrayList<>();

    /** Reads the mixin class and registers its @ModifyVariable methods. */
    public static void add(String mixinClass) {
        try (InputStream in = MixinHooks.class.getResourceAsStream("/" + mixinClass.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            AnnotationNode mixin = find(node.invisibleAnnotations, node.visibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;");
            Class<?> cls = Class.forName(mixinClass);
            for (Object target : (List<?>) value(mixin, "value"))
                for (MethodNode m : node.methods) {
                    AnnotationNode mv = find(m.invisibleAnnotations, m.visibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;");
                    if (mv == null) continue;
                    Method method = cls.getDeclaredMethod(m.name, Class.forName(Type.getArgumentTypes(m.desc)[0].getClassName()));
                    method.setAccessible(true);
                    handlers.add(new Handler(((Type) target).getClassName(), List.copyOf((List<?>) value(mv, "method")), method));
                }
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Mixin illisible : " + mixinClass, e);
        }
    }

    /** Mixin keeps some annotations in the class file only, others at run time too. */
    private static AnnotationNode find(List<AnnotationNode> invisible, List<AnnotationNode> visible, String desc) {
        for (List<AnnotationNode> list : List.of(invisible == null ? List.<AnnotationNode>of() : invisible, visible == null ? List.<AnnotationNode>of() : visible))
            for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        return null;
    }
    private static Object value(AnnotationNode a, String name) {
        for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return List.of();
    }

    /** The argument once every handler that targets this method of this class has changed it. */
    public static Object modifyArgs(String targetClass, String methodDesc, Object arg) {
        for (Handler h : handlers) {
            if (!h.target().equals(targetClass) || !h.methods().contains(methodDesc)) continue;
            try {
                arg = h.method().invoke(null, arg);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin " + h.method(), e);
            }
        }
        return arg;
    }
    private MixinHooks() {}
}
