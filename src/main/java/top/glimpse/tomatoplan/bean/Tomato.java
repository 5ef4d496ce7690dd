/*
 * Holds one tomato record, along with the table and column names that PlanHandler uses to query
 * and insert rows in the "tomato" table.
 */
package top.glimpse.tomatoplan.bean;

public class Tomato {

    public static final String tableTomato = "tomato";


    public static final String columnTid = "_id";
    public static final String columnTime = "time";
    public static final String columnStartTime = "startTime";
    public static final String columnIsDone = "isDone";
    public static final String columnPid = "pid";
    public static final String columnIsManualPatchTime = "isManualPatchTime";
    public static final String columnRemarks = "remarks";

    /**
     * Summed by Plan.getAllTimesToday for time-target plans.
     */
    public int time;
    /**
     * Split on its first space for the day key, and parsed by TimeUtils for the period comparison.
     */
    public String startTime;
    public boolean isDone;
    /**
     * Id of the owning plan; PlanHandler filters tomato rows by this column.
     */
    public long pid;
    public boolean isManualPatchTime;
    public String remarks;

    public Tomato(int time, String startTime, boolean isDone, long pid, boolean isManualPatchTime, String remarks) {
        this.time = time;
        this.startTime = startTime;
        this.isDone = isDone;
        this.pid = pid;
        this.isManualPatchTime = isManualPatchTime;
        this.remarks = remarks;
    }
}
