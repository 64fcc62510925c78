// Stands in for the progress listener (obfuscated c.b.b_2) of the multi-thread file downloader c.b.e_2.
package c.b;

public interface b_2 {

    /** Called as data arrives with the number of bytes downloaded so far. */
    void a(long downloaded);
}
