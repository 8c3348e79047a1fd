package com.zalririx.sharedservices.evas.vault.logging;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FileNameFilter used for deleting old log files.
 */
final class LogFileFilter implements FilenameFilter {

    private String currentFileName;

     LogFileFilter(FileLogger logger, String currentFileName){
        this.currentFileName = currentFileName;
    }

    @Override
    public final boolean accept(File dir, String name){
        //Delete any log file that is not the current.  We don't assume anything about the name format.
        if(name.toLowerCase().endsWith(".log") && !name.toLowerCase().equals(this.currentFileName.toLowerCase())){
            return true;
        }
        else{
            return false;
        }
    }
}
