// Stands in for the multi-thread file downloader (obfuscated c.b.e_2) that no registry serves: HTTP downloads into a folder, in ranged parts when the server allows.
package c.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads one URL into saveDir under the last segment of its path. The constructor asks the
 * server for the size; c() tells whether it serves byte ranges, so that b() can fetch the file in
 * parts on several threads, while a() fetches it in one stream. Data goes to "name.tmp" first;
 * g() (after b()) and f() (after a()) move the finished file into place, and a() names it.
 */
public class e_2 {
    private static final int TIMEOUT_MILLIS = 10000;

    private final URL url;
    private final int threadNum;
    private final File saveFile;
    private final File tempFile;
    /** The size the server reported, or -1 when it gave none. */
    private long fileSize = -1;
    private boolean rangeSupported;

    public e_2(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
        this.url = new URL(downloadUrl);
        this.threadNum = Math.max(1, threadNum);
        String path = url.getPath();
        String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
        if (name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            name = "download";
        }
        if (!saveDir.isDirectory() && !saveDir.mkdirs()) {
            throw new IOException("cannot create " + saveDir);
        }
        saveFile = new File(saveDir, name);
        tempFile = new File(saveDir, name + ".tmp");
        probe();
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        return conn;
    }

    /** Asks for the whole file as a range: 206 with Content-Range gives the size and range support. */
    private void probe() throws IOException {
        HttpURLConnection conn = open();
        conn.setRequestProperty("Range", "bytes=0-");
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                String range = conn.getHeaderField("Content-Range");
                if (range != null && range.lastIndexOf('/') >= 0) {
                    try {
                        fileSize = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    } catch (NumberFormatException e) {
                        fileSize = -1;
                    }
                }
                rangeSupported = fileSize > 0;
            } else if (code == HttpURLConnection.HTTP_OK) {
                fileSize = conn.getContentLengthLong();
            } else {
                throw new IOException("HTTP " + code + " for " + url);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The saved file's name inside saveDir. */
    public String a() {
        return saveFile.getName();
    }

    /** True when the server serves byte ranges of a known size, so b() can be used. */
    public boolean c() {
        return rangeSupported;
    }

    /** True when a file of the reported size is already saved (for the single-stream download). */
    public boolean d() {
        return isComplete();
    }

    /** True when a file of the reported size is already saved (for the ranged download). */
    public boolean e() {
        return isComplete();
    }

    private boolean isComplete() {
        return fileSize > 0 && saveFile.isFile() && saveFile.length() == fileSize;
    }

    /** Downloads the file in one stream into the temporary file. */
    public void a(b_2 listener) throws Exception {
        HttpURLConnection conn = open();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long done = 0;
            byte[] buffer = new byte[8192];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.a(done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (fileSize > 0 && done != fileSize) {
                throw new IOException("incomplete download: " + done + " of " + fileSize + " bytes");
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Downloads the file in threadNum ranges, each on its own thread, into the temporary file. */
    public void b(final b_2 listener) throws Exception {
        RandomAccessFile file = new RandomAccessFile(tempFile, "rw");
        try {
            file.setLength(fileSize);
        } finally {
            file.close();
        }
        final AtomicLong done = new AtomicLong();
        final List<Exception> failures = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        long partSize = (fileSize + threadNum - 1) / threadNum;
        for (int i = 0; i < threadNum; i++) {
            final long start = i * partSize;
            final long end = Math.min(fileSize, start + partSize) - 1;
            if (start > end) {
                break;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadRange(start, end, done, listener);
                    } catch (Exception e) {
                        synchronized (failures) {
                            failures.add(e);
                        }
                    }
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        if (!failures.isEmpty()) {
            throw failures.get(0);
        }
        if (done.get() != fileSize) {
            throw new IOException("incomplete download: " + done.get() + " of " + fileSize + " bytes");
        }
    }

    private void downloadRange(long start, long end, AtomicLong done, b_2 listener) throws IOException {
        HttpURLConnection conn = open();
        conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for range " + start + "-" + end + " of " + url);
            }
            RandomAccessFile file = new RandomAccessFile(tempFile, "rw");
            InputStream in = conn.getInputStream();
            try {
                file.seek(start);
                long remaining = end - start + 1;
                byte[] buffer = new byte[8192];
                int n;
                while (remaining > 0
                        && (n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                    file.write(buffer, 0, n);
                    remaining -= n;
                    long total = done.addAndGet(n);
                    if (listener != null) {
                        listener.a(total);
                    }
                }
                if (remaining > 0) {
                    throw new IOException("range " + start + "-" + end + " ended early");
                }
            } finally {
                in.close();
                file.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Finishes a ranged download: moves the temporary file into place. */
    public void g() {
        moveIntoPlace();
    }

    /** Finishes a single-stream download: moves the temporary file into place. */
    public void f() {
        moveIntoPlace();
    }

    /** A file already complete (nothing was downloaded) stays as it is. */
    private void moveIntoPlace() {
        if (tempFile.isFile()) {
            saveFile.delete();
            tempFile.renameTo(saveFile);
        }
    }
}
