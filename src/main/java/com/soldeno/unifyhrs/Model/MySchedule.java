/*
 * Data holder of three String fields, each defaulting to empty rather than null.
 */
package com.soldeno.unifyhrs.Model;

public class MySchedule {

    public String Operation = "";
    public String DateTime = "";
    public String BranchName = "";
}
