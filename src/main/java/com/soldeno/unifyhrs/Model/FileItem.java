/*
 * Data holder describing one stored file; every field is a String defaulting to empty, so none
 * starts null.
 */
package com.soldeno.unifyhrs.Model;

public class FileItem {

    public String Category = "";
    public String Module = "";
    public String ModuleCode = "";
    public String FileName = "";
    public String CreatedBy = "";
    public String CreatedDateTime = "";
}
