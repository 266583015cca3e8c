/*
 * Data holder pairing a numeric branch ID with a name, defaulting to 0 and empty.
 */
package com.soldeno.unifyhrs.Model;

public class Branch {

    public long BranchID = 0;
    public String BranchName = "";
}
