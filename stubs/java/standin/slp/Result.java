// Stands in for RouterCommJNI's result structures; the C side copies these fields into the app's RouterEntity wrappers.
package standin.slp;

import java.util.ArrayList;

public final class Result {
    /** 0 on success, negative when the value could not be had. */
    public int code;
    public int intValue;
    public long longValue;
    public String stringValue;
    /** Display names (SlpPropertyEntity). */
    public ArrayList<String> names;
    /** Slot flags, 1 in use and 0 free (ValidInfoWrapperEntity), with maxNum slots. */
    public ArrayList<Integer> valid;
    public int maxNum;

    static Result error(int code) {
        Result r = new Result();
        r.code = code;
        r.stringValue = "";
        r.names = new ArrayList<>();
        r.valid = new ArrayList<>();
        return r;
    }
}
