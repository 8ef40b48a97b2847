package com.braterix.filemanager;

/**
 * One entry of the file browser.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;
    public boolean isDir;
}
