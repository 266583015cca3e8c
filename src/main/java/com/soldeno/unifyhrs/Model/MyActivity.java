/*
 * Data holder for one activity record; ScheduleItemID defaults to 0 and the Strings to empty.
 */
package com.soldeno.unifyhrs.Model;

public class MyActivity {

    public String BranchName = "";
    public long ScheduleItemID = 0;
    public String Operation = "";
    public String DateTime = "";

}
