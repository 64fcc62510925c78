// Stand-in for the hot-fix SDK's project setting (project id, name, two numbers, version); a plain data holder.
package c.g.a.a;

public class a_2 {

    public final String projectId;
    public final String projectName;
    public final int first;
    public final int second;
    public final String version;

    public a_2(String projectId, String projectName, int first, int second, String version) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.first = first;
        this.second = second;
        this.version = version;
    }
}
