/*
 * Data holder wrapping one String field that defaults to empty.
 */
package com.soldeno.unifyhrs.Model;

public class Shift {

    /**
     * The field shares its class's name, which Java permits.
     */
    public String Shift = "";
}
