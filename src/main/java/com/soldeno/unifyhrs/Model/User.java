/*
 * Data holder for a user's profile covering identity, contact, pay, bank details, shift and
 * branch, plus six boolean flags. Every field is public and mutable, defaulting to 0, empty or
 * false, so none starts null.
 */
package com.soldeno.unifyhrs.Model;

public class User {

    public long ItemID = 0;
    public String ICNumber = "";
    public String UserName = "";
    public String JobTitle = "";
    public String Email = "";
    public String Photo = "";
    public String ICFront = "";
    public String ICBack = "";
    public String Address = "";
    /**
     * PayRate is a double and RateType a separate String; this class does not tie them together.
     */
    public double PayRate = 0;
    public String RateType = "";
    public String PhoneNumber = "";
    public String Superior = "";
    public String BankName = "";
    public String BankAccountNumber = "";
    public String Shift = "";
    /**
     * BranchID is a long, the same type as Branch.BranchID.
     */
    public long BranchID = 0;
    /**
     * These six flags all start false; nothing in this class changes them.
     */
    public boolean CompanyVideo = false;
    public boolean CEOVideo = false;
    public boolean LetterConsent = false;
    public boolean DrugPledge = false;
    public boolean PDPA = false;
    public boolean SelfAssessment = false;

}
