package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Cosmic's attachment file service: it stores each file under the folder of the setting
 * kd.bos.fileservice.root (default ./data/fileservice), at the path asked for, and returns that path.
 */
public class FileService {

    public String upload(FileItem item) {
        Path root = Paths.get(System.getProperty("kd.bos.fileservice.root", "./data/fileservice"));
        String path = item.getPath().replace('\\', '/');
        Path target = root.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
        if (Files.exists(target) && !item.isCreateNewFileWhenExists()) {
            return path;
        }
        try {
            Files.createDirectories(target.getParent());
            Files.copy(item.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path.replace('/', File.separatorChar);
    }
}
