/*
 * Serializable bundle of public string fields about a chat's job, company and HR. Each field
 * starts as an empty string, so an unset field reads as "" rather than null.
 */
package com.app.huibo.model;

import java.io.Serializable;

/** The job, company and HR of a chat. */
public class ChatJobCompany implements Serializable {
    public String jobId = "";
    public String jobFlag = "";
    public String companyName = "";
    public String companyId = "";
    public String accountStation = "";
    public String accountId = "";
    public String hrName = "";
    public String hrAvatar = "";
}
