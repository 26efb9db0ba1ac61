// Stand-in for Fabric Loader's Knot class loader: defines the game's and the mod's classes itself,
// each passed through the Mixin transformer on the way in, and leaves the JDK, the libraries and
// the launcher to its parent.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class WeavingClassLoader extends ClassLoader {
    /** Never defined here, even when a class of theirs sits among the game's classes. */
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.google.",
            "io.netty.", "org.slf4j.", "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.", "org.junit.",
            WeavingClassLoader.class.getPackageName() + ".");

    static { registerAsParallelCapable(); }

    private final Path classes;
    private final IMixinTransformer transformer;

    /** @param classes the folder of compiled game and mod classes (target/classes) */
    public WeavingClassLoader(Path classes, IMixinTransformer transformer, ClassLoader parent) {
        super("console-game", parent);
        this.classes = classes;
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Path file = classes.resolve(name.replace('.', '/') + ".class");
        if (PARENT_FIRST.stream().anyMatch(name::startsWith) || !Files.isRegularFile(file)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(file);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                // A mixin that cannot apply throws here, and the class is not defined.
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** A class no one has: one Mixin makes up itself (a synthetic class), or none. */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
