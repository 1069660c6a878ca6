package bankfronts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Part of the bank stand-ins: the banks' receipt files, laid out as {@code <root>/<accNo>/<yyyyMMdd>/<files>}. */
public class ReceiptFolder {
    private final Path root;

    public ReceiptFolder(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public Path root() {
        return root;
    }

    /** The receipt files of an account and day (yyyyMMdd), sorted by name; empty if there are none. */
    public List<Path> files(String accNo, String date) {
        Path dir = root.resolve(accNo).resolve(date);
        if (!Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The files under {@code dir} (relative to the root, recursively) whose names contain {@code part}. */
    public List<Path> search(String dir, String part) {
        Path base = resolve(dir);
        if (!Files.isDirectory(base)) {
            return Collections.emptyList();
        }
        try (Stream<Path> walk = Files.walk(base)) {
            return walk.filter(Files::isRegularFile).filter(p -> part == null || p.getFileName().toString().contains(part))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file {@code name} in {@code dir}, or else the first file of that name below it; null if none. */
    public Path find(String dir, String name) {
        Path direct = resolve(dir).resolve(name).normalize();
        if (Files.isRegularFile(direct)) {
            return direct;
        }
        for (Path p : search(dir, name)) {
            if (p.getFileName().toString().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The bank's file {@code name} in an account's day folder ({@code <accNo>/<yyyyMMdd>}); null if none. */
    public Path dayFile(String name) {
        for (Path p : search("", name)) {
            if (p.getFileName().toString().equals(name) && p.getParent().getFileName().toString().matches("\\d{8}")) {
                return p;
            }
        }
        return null;
    }

    /** A file's name without its extension. */
    public static String base(Path file) {
        String name = file.getFileName().toString();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** A receipt named {@code <serial>_<amount>.<ext>}: {serial, amount}; the amount is "" when the name has no "_". */
    public static String[] serialAndAmount(Path file) {
        String base = base(file);
        int cut = base.indexOf('_');
        return cut < 0 ? new String[]{base, ""} : new String[]{base.substring(0, cut), base.substring(cut + 1)};
    }

    public Path resolve(String dir) {
        String d = dir == null ? "" : dir.replace('\\', '/');
        while (d.startsWith("/")) {
            d = d.substring(1);
        }
        return root.resolve(d).normalize();
    }

    /** A zip of the given files, each stored under its own name. */
    public static byte[] zip(List<Path> files) {
        return zip(files, names(files));
    }

    /** A zip of the given files, each stored under the entry name of the same position in {@code names}. */
    public static byte[] zip(List<Path> files, List<String> names) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < files.size(); i++) {
                zip.putNextEntry(new ZipEntry(names.get(i)));
                zip.write(Files.readAllBytes(files.get(i)));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static List<String> names(List<Path> files) {
        List<String> names = new ArrayList<>();
        for (Path file : files) {
            names.add(file.getFileName().toString());
        }
        return names;
    }
}
