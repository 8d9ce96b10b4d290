package com.ralvibex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileUtil {
    /** A real checksum: the lowercase hex SHA-256 of the file's bytes. */
    private static final Pattern REAL_CHECKSUM = Pattern.compile("[0-9a-f]{64}");

    private FileUtil() {
    }

    /**
     * The SHA-256 of the file's content, in lowercase hex.
     */
    @NotNull
    public static String computeChecksum(@NotNull File file) throws IOException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Like {@link #computeChecksum(File)}, except that a bogus stored checksum is given back
     * unchanged: it stands for "already up to date", so the file counts as unchanged.
     */
    @NotNull
    public static String computeChecksum(@NotNull File file, @Nullable String storedChecksum) throws IOException {
        return isBogusCheckSum(storedChecksum) ? storedChecksum : computeChecksum(file);
    }

    /**
     * True for a stored value that is neither empty nor a real checksum, such as a placeholder
     * written without reading the file.
     */
    public static boolean isBogusCheckSum(@Nullable String checksum) {
        return !StringUtil.isEmpty(checksum) && !REAL_CHECKSUM.matcher(checksum).matches();
    }
}
