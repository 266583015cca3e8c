/*
 * Data holder pairing a login name with a user name, both defaulting to empty Strings.
 */
package com.soldeno.unifyhrs.Model;

public class Superior {

    public String LoginName = "";
    public String UserName = "";
}
