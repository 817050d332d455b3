/*
 * Writes the RequestHeader element shared by provisioning requests, using the serializer that the
 * owning request hands over through SetSerializer before it calls Serialize. SUID, SPID,
 * ApplicationName and ApplicationId are always written. UUID, JobId, the subscriber fields,
 * ServiceId and SPURL appear only when set, and the two Required flags close the element. The
 * setters and the five-argument constructor fill the fields, turning the SUID bytes and the
 * numeric SPID into text.
 */
package com.skt.trustzone.sppa.request;

import com.veltavio.util.xml.AbstractSerializer;
import com.gd.mobicore.pa.ifc.SUID;
import com.skt.trustzone.sppa.util.UUIDUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <Request> 구조의 Header 레벨 요청 구조체. <br>
 * <br>
 *
 */
public class RequestHeader extends AbstractSerializer {

    public String   suidText            = null;
    public String   spidText            = null;
    public String   applicationName     = null;
    public String   jobIdText           = null;
    public String   uuidText            = null;
    /**
     * This is written even when unset, so a header without SetAppId reports ApplicationId 0.
     */
    public int      applicationId       = 0;
    public String   spUrl               = null;

    // SubscriberInfo
    public String   subscriberUrl       = null;
    public String   subscriberId        = null;
    public ArrayList<String> serviceIds = null;

    /**
     * One flag drives both TARequired and PerSORequired: true writes REQUIRED to both, and false
     * writes NONE to both.
     */
    public boolean  required            = false;

    public RequestHeader() {
    }

    public RequestHeader(SUID suid, long spid, String appName, int appId, String uuid) {
        // The SUID bytes are rendered through UUIDUtils in NAME form, and SetSUID uses the same
        // conversion.
        suidText = UUIDUtils.BytesToString(suid.suid(), UUIDUtils.StringType.NAME);
        // SPID is kept as decimal text, so 12345 becomes "12345".
        spidText = String.valueOf(spid);
        applicationName = appName;
        uuidText = uuid;
        applicationId = appId;
    }

    public int AppId() {
        return applicationId;
    }

    public String AppName() {
        return applicationName;
    }

    public String JobId() {
        return jobIdText;
    }

    public String SPID() {
        return spidText;
    }

    public String SPUrl() {
        return spUrl;
    }

    public String SUID() {
        return suidText;
    }

    public void Serialize() throws IOException {
        StartTag("", "RequestHeader");
        {
            StartTag("", "SUID");
            Text(SUID());
            EndTag("", "SUID");

            StartTag("", "SPID");
            Text(SPID());
            EndTag("", "SPID");

            StartTag("", "ApplicationName");
            Text(AppName());
            EndTag("", "ApplicationName");

            StartTag("", "ApplicationId");
            Text(String.valueOf(AppId()));
            EndTag("", "ApplicationId");

            if (uuidText != null) {
                StartTag("", "UUID");
                Text(UUID());
                EndTag("", "UUID");
            }

            // JobId is optional here, and RequestCMP fills it through SetJobid.
            if (jobIdText != null) {
                StartTag("", "JobId");
                Text(JobId());
                EndTag("", "JobId");
            }

            if (subscriberUrl != null) {
                StartTag("", "SubscriberURL");
                Text(subscriberUrl);
                EndTag("", "SubscriberURL");
            }

            if (subscriberId != null) {
                StartTag("", "SubscriberId");
                Text(subscriberId);
                EndTag("", "SubscriberId");
            }

            // A null or empty list leaves out ServiceId. Otherwise the entries are joined with
            // commas and no spaces, so ["a", "b", "c"] gives "a,b,c".
            if (serviceIds != null && serviceIds.size() > 0) {

                StringBuffer result= new StringBuffer();
                int length = serviceIds.size();
                for (int i = 0 ; i < length ; i++) {
                    result.append(serviceIds.get(i));
                    // The comma is skipped after the last entry so the joined text has no trailing
                    // separator.
                    if (i + 1 != length) {
                        result.append(",");
                    }
                }

                StartTag("", "ServiceId");
                Text(result.toString());
                EndTag("", "ServiceId");
            }

            if (spUrl != null) {
                StartTag("", "SPURL");
                Text(SPUrl());
                EndTag("", "SPURL");
            }

            StartTag("", "TARequired");
            Text(required ? "REQUIRED" : "NONE");
            EndTag("", "TARequired");

            StartTag("", "PerSORequired");
            Text(required ? "REQUIRED" : "NONE");
            EndTag("", "PerSORequired");
        }
        EndTag("", "RequestHeader");
    }

    public void SetAppId(int id) {
        applicationId = id;
    }

    public void SetAppName(String name) {
        applicationName = name;
    }

    public void SetJobId(String jobid) {
        jobIdText = jobid;
    }

    // The second flag is accepted but not used.
    public void SetRequired(boolean useRequired, boolean useIAS) {
        required = useRequired;
    }

    public void SetSPID(long spid) {
        spidText = String.valueOf(spid);
    }

    public void SetSPUrl(String spUrl) {
        this.spUrl = spUrl;
    }

    public void SetSUID(SUID suid) {
        suidText = UUIDUtils.BytesToString(suid.suid(), UUIDUtils.StringType.NAME);
    }

    public void SetSubscriberInfo(String subscriberUrl, String subscriberId, ArrayList<String> serviceIds) {
        this.subscriberUrl = subscriberUrl;
        this.subscriberId = subscriberId;
        // The list is stored by reference, so any later change the caller makes to it shows up in
        // the next Serialize.
        this.serviceIds = serviceIds;
    }

    public void SetUUID(String uuid) {
        uuidText = uuid;
    }

    public String UUID() {
        return uuidText;
    }

}
