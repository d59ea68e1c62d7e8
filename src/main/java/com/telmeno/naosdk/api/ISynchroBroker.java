/*
 * Declares file download and upload between a local and a remote path, each reporting success as a
 * boolean.
 */
package com.telmeno.naosdk.api;

public abstract class ISynchroBroker {
    public abstract boolean getFile(String localpath, String remotepath);
    public abstract boolean sendFile(String localpath, String remotepath, UploadInfo cb);
}
