/*
 * Data holder for one row of a user listing: some User fields plus LoginName and BranchName, all
 * defaulting to 0 or empty.
 */
package com.soldeno.unifyhrs.Model;

public class UserListItem {

    public String LoginName = "";
    public String UserName = "";
    public String ICNumber = "";
    public String JobTitle = "";
    public long BranchID = 0;
    public String BranchName = "";
    public String Shift = "";
}
