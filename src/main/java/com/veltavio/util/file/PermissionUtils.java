package com.veltavio.util.file;

import java.io.File;

/** One report fragment a path: "path[rw-]" as the app sees it, or "path[none]" when it is missing. */
public class PermissionUtils {

    /** write: whether write access is reported too; chmodCheck: whether the access bits are reported at all. */
    public static String CheckFilePermissions(String path, boolean write, boolean chmodCheck) {
        File file = new File(path);
        if (!file.exists()) {
            return path + "[none]";
        }
        if (!chmodCheck) {
            return path + "[exists]";
        }
        return path + "[" + (file.canRead() ? "r" : "-") + (write ? (file.canWrite() ? "w" : "-") : "")
                + (file.isDirectory() ? (file.canExecute() ? "x" : "-") : "") + "]";
    }

    public static String CheckFolderPermissions(String path, boolean write, boolean chmodCheck) {
        File dir = new File(path);
        if (dir.exists() && !dir.isDirectory()) {
            return path + "[not a folder]";
        }
        return CheckFilePermissions(path, write, chmodCheck);
    }
}
