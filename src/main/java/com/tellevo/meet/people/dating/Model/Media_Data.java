package com.tellevo.meet.people.dating.Model;

/**
 * One photo or video of the device's media store, as the pickers list it: its file path, title,
 * folder and size in bytes.
 */
public class Media_Data {

    private String filepath;
    private String filename;
    private String foldername;
    private long length;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
