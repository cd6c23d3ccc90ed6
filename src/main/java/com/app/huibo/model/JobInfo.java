/*
 * Immutable value object. The constructor sets all eight final fields and only getters follow, so
 * an instance never changes once it is built.
 */
package com.app.huibo.model;

/** What the conversation list knows of a contact: the job, the company and the contact's state. */
public class JobInfo {
    private final String jobId;
    private final String jobName;
    private final String companyName;
    private final String name;
    private final String sessionTag;
    private final int status;
    private final int label;
    private final boolean read;

    /**
     * Five String parameters come first, followed by two ints. Swapping adjacent strings, such as
     * jobName and companyName, still compiles, so callers must keep this order.
     */
    public JobInfo(String jobId, String jobName, String companyName, String name, String sessionTag, int status, int label, boolean read) {
        this.jobId = jobId;
        this.jobName = jobName;
        this.companyName = companyName;
        this.name = name;
        this.sessionTag = sessionTag;
        this.status = status;
        this.label = label;
        this.read = read;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getName() {
        return name;
    }

    public String getSessionTag() {
        return sessionTag;
    }

    public int getStatus() {
        return status;
    }

    public int getLabel() {
        return label;
    }

    public boolean isRead() {
        return read;
    }
}
