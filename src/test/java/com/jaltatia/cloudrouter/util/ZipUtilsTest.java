/*
 * Builds small zip archives in a JUnit temporary folder and unpacks them with ZipUtils.unzip into
 * an out folder beneath it. The first archive has a folder entry, a file inside that folder, and
 * an entry whose name climbs out with ../. That test checks that the file lands under out and that
 * the climbing entry does not appear beside it. The second archive has a file but no entry for its
 * folder, and that test checks that the file is still written.
 */
package com.jaltatia.cloudrouter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plugin web zip is unpacked with ZipUtils before the web view loads it. */
public class ZipUtilsTest {
    /**
     * The rule gives each test a fresh folder that is deleted afterwards, so both tests can use
     * the name plugin.zip.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsFoldersAndFilesAndSkipsEntriesOutsideTheTarget() throws Exception {
        File zip = tmp.newFile("plugin.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("web/"));
            out.putNextEntry(new ZipEntry("web/index.html"));
            out.write("<html>plugin</html>".getBytes(StandardCharsets.UTF_8));
            // Resolved against target, ../escaped.txt would land in the temporary folder's root,
            // which is where the check below looks for it.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(tmp.getRoot(), "out");

        ZipUtils.unzip(zip.getPath(), target.getPath());

        assertEquals("<html>plugin</html>",
                new String(Files.readAllBytes(new File(target, "web/index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void unzipsAFileWhoseFolderHasNoEntry() throws Exception {
        File zip = tmp.newFile("plugin.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("web/index.html"));
            out.write("<html>plugin</html>".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(tmp.getRoot(), "out");

        ZipUtils.unzip(zip.getPath(), target.getPath());

        assertTrue(new File(target, "web/index.html").isFile());
    }
}
