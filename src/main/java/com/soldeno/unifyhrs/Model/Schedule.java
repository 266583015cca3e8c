/*
 * Data holder for a branch's scheduled and actual check-in and check-out times.
 */
package com.soldeno.unifyhrs.Model;

public class Schedule {

    public String BranchName = "";
    /**
     * These four time fields have no initializer, so unlike BranchName they start as null.
     */
    public String ScheduledCheckInDateTime;
    public String ScheduledCheckOutDateTime;
    public String ActualCheckInDateTime;
    public String ActualCheckOutDateTime;
}
