/*
 * Copies the input jar entry by entry into the output jar in the same order, passing each .class
 * entry through an ASM ClassRemapper and every other entry unchanged.
 */
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites the kotlin-android-extensions compiler plugin, built for kotlin-compiler-embeddable, so that it runs in the
 * unshaded compiler that kotlin-maven-plugin uses: org/jetbrains/kotlin/com/intellij/ becomes com/intellij/.
 * Usage: java -cp asm.jar:asm-commons.jar tools/Relocate.java in.jar out.jar
 */
public class Relocate {
    static final String FROM = "org/jetbrains/kotlin/com/intellij/", TO = "com/intellij/";

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // For example org/jetbrains/kotlin/com/intellij/a/B becomes com/intellij/a/B;
                // ClassRemapper applies this to every internal name in a class, descriptors and
                // signatures included.
                return name.startsWith(FROM) ? TO + name.substring(FROM.length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A new entry with only the name lets ZipOutputStream compute size and CRC afresh;
                // the input entry's values would not match a rewritten class.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
    }
}
