/*
 * Plain data holder for a tomato's length, start time text and done flag.
 */
package top.glimpse.tomatoplan;

public class Tomato {
    public int time;
    public String startTime;
    public boolean isDone;
    Tomato(int time, String startTime,boolean isDone){
        this.time=time;
        this.startTime=startTime;
        this.isDone=isDone;
    }
}
