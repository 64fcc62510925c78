/*
 * Gives the app a random UUID that survives restarts, kept in an INSTALLATION file in the app's
 * files directory. The first call creates the file if absent, reads it back and caches the text in
 * a static field; later calls return the cached value. Synchronization means concurrent first
 * calls cannot each write a different id.
 */
package com.jaltatia.cloudrouter.util;

import com.jaltatia.cloudrouter.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	
	  private static String installationId = null; 

	  public static synchronized String getInstallationId() {
	    if (installationId == null) {  
	      File installation = new File(MainApplication.getAppContext().getFilesDir(), "INSTALLATION");
	      try {
	        if (!installation.exists()) {
	        	
	          writeInstallationFile(installation);
	        }
	        installationId = readInstallationFile(installation);
	      } catch (Exception e) {
	        // Any I/O failure becomes an unchecked exception, and the cache stays null so the next
	        // call retries.
	        throw new RuntimeException(e);
	      }
	    }
	    return installationId;
	  }

	  private static String readInstallationFile(File installation) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(installation, "r");
	    byte[] bytes = new byte[(int) f.length()];
	    f.readFully(bytes);
	    f.close();
	    // Write and read both use the platform default charset, and UUID text is plain ASCII, so
	    // it reads back unchanged.
	    return new String(bytes);
	  }

	  private static void writeInstallationFile(File installation) throws IOException {
	    FileOutputStream out = new FileOutputStream(installation);
	    String id = UUID.randomUUID().toString();
	    boolean done = false;
	    try {
	      out.write(id.getBytes());
	      out.close();
	      done = true;
	    } finally {
	      // On a failed write or close the stream is closed quietly and the file deleted, so a
	      // later call writes a new id instead of reading a partial one.
	      if (!done) {
	        try {
	          out.close();
	        } catch (IOException ignored) {
	        }
	        installation.delete();
	      }
	    }
	  }
}
