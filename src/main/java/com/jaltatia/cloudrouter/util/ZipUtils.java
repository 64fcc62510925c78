/*
 * Extracts a ZIP archive into a target directory, streaming each entry with a 1 KB buffer. The
 * output directory is created first and its canonical path plus a separator becomes the prefix
 * that every entry's canonical path must match; entries that resolve outside it are skipped
 * without an error. Directory entries only create folders, while file entries get their parent
 * folders, a fresh file and a copy of the entry bytes.
 */
package com.jaltatia.cloudrouter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压缩功能. 将ZIP存档文件zipFileString解压到outPathString
     * @param zipFileString  压缩包文件，a.zip
     * @param outPathString  解压一级目录a
     */
    public static void unzip(String zipFileString, String outPathString) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry zipEntry;
            String szName;
            File outDirectory = new File(outPathString + File.separator);
            if(!outDirectory.exists()){
                // mkdir creates only the last path level, so the parent of outPathString must
                // already exist.
                outDirectory.mkdir();
            }
            // 用于拒绝解压到目标目录之外的条目
            String outCanonicalPath = outDirectory.getCanonicalPath() + File.separator;

            // The trailing separator in the prefix matters: with output "/data/a", an entry
            // resolving to "/data/ab/x" does not start with "/data/a/" and is skipped, and so is
            // "../b.txt", which resolves to "/data/b.txt".
            while((zipEntry = inZip.getNextEntry()) != null){
                szName = zipEntry.getName();
                // ZIP directory entry names end with "/", which is removed before building the
                // folder path.
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonicalPath)) {
                        continue;
                    }
                    folder.mkdirs();
                }else{
                    LogUtil.debug(outPathString + File.separator + szName);
                    File file = new File(outPathString + File.separator + szName);
                    if (!file.getCanonicalPath().startsWith(outCanonicalPath)) {
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1){
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            // Closing here also closes the underlying FileInputStream, even when an entry fails
            // partway.
            inZip.close();
        }
    }
}
