/*
 * Callback that receives one file path through uploadFile.
 */
package com.fenmevel.iinterface;

public interface FileUploadCallback {
    void uploadFile(String path);
}
