/*
 * Groups the arguments after the jar and folder by class, then reads each named class from the
 * jar, copies it through an ASM visitor that leaves the listed methods out and writes it under the
 * output folder at the same relative path; no other class is copied.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;

/**
 * Copies classes of the android-all jar into a class folder without some of their hidden (@hide) methods, for the
 * compilers only: android-all is the platform's implementation, and an app method that happens to share a hidden
 * method's name (NorviRex.getUser and ContextWrapper.getUser) is an override error there, though not against the SDK.
 * Usage: java -cp asm.jar tools/HideMembers.java android-all.jar out-dir class#method#descriptor...
 */
public class HideMembers {
    public static void main(String[] args) throws IOException {
        Map<String, Set<String>> hidden = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] part = args[i].split("#");
            // For example a/B#m#(I)V maps a/B to m(I)V, the name-plus-descriptor string that
            // visitMethod compares against, so descriptors must match exactly.
            hidden.computeIfAbsent(part[0], k -> new HashSet<>()).add(part[1] + part[2]);
        }
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Map.Entry<String, Set<String>> entry : hidden.entrySet()) {
                // The key serves as both the jar entry name and the output path, so classes are
                // given slash-separated, e.g. android/content/ContextWrapper.
                ClassReader reader = new ClassReader(jar.getInputStream(jar.getEntry(entry.getKey() + ".class")));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                        // A null visitor makes ASM skip the method entirely, so it is absent from
                        // the written class.
                        return entry.getValue().contains(name + desc) ? null : super.visitMethod(access, name, desc, signature, exceptions);
                    }
                }, 0);
                Path out = Paths.get(args[1], entry.getKey() + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
