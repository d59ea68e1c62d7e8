/*
 * Immutable holder of the five strings a signed upload needs: the object key, access control,
 * policy, signature and access key. Each string is read back unchanged by its getter.
 */
package com.telmeno.naosdk.api;

/**
 * The signed form fields of an upload to the storage bucket.
 */
public final class UploadInfo {
    private final String s3key;
    private final String acl;
    private final String policy;
    private final String signature;
    private final String awsKey;

    /**
     * Values are stored as given, with no null or format check, so a getter returns exactly what
     * was passed in.
     */
    public UploadInfo(String s3key, String acl, String policy, String signature, String awsKey) {
        this.s3key = s3key;
        this.acl = acl;
        this.policy = policy;
        this.signature = signature;
        this.awsKey = awsKey;
    }

    public String getS3key() {
        return s3key;
    }

    public String getAcl() {
        return acl;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getAwsKey() {
        return awsKey;
    }
}
