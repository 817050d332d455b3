/*
 * Builds the device-information provisioning request as an XML document. A Request root holds the
 * caller's header, then a Status block chosen from the install flag and package name, then a
 * DeviceInformation block with the product id, container states, phone details and version.
 * Send(boolean, String, boolean, boolean) records the flags and header options and then runs the
 * plain Send. All the nested writers emit into the one serializer that SetOutput attaches.
 */
package com.skt.trustzone.sppa.request;

import android.content.Context;

import com.veltavio.android.util.SPPALog;
import com.gd.mobicore.pa.ifc.SPContainerStructure;
import com.gd.mobicore.pa.ifc.TrustletContainer;
import com.skt.trustzone.sppa.TrustZoneConstants;
import com.skt.trustzone.sppa.request.constant.RequestCode;
import com.skt.trustzone.sppa.request.constant.RequestType;
import com.skt.trustzone.sppa.type.Version;
import com.skt.trustzone.sppa.util.PhoneInformation;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * <Request> 구조의 Device Information 레벨 요청 구조체. <br>
 * <br>
 *
 */
public class DeviceInformation extends AbstractRequest {
    public Version version = null;
    public PhoneInformation phoneInformation = null;
    public SPContainerStructure containerStructure = null;

    /**
     * Send reads this field and packageName to pick the request code. Until the four-argument Send
     * sets them they stay false and null, so a plain Send reports uninstallation with no package
     * block.
     */
    public boolean installing;
    public String packageName;

    public DeviceInformation(Context context, com.gd.mobicore.pa.ifc.Version version, RequestHeader header, SPContainerStructure containerStructure) {
        // The base code is ERROR, but this class never writes it, because writeStatus computes the
        // Status request code itself.
        super(RequestType.DEVICE_INFORMATION, RequestCode.ERROR);

        m_RequestHeader = header;
        this.version = new Version(version);
        this.phoneInformation = new PhoneInformation(context);
        this.containerStructure = containerStructure;
    }

    public String ContainerState() {
        return String.valueOf(containerStructure.state());
    }

    public byte[] Send() {
        StringWriter output = new StringWriter();
        try {
            SetOutput(output);
            StartDocument("UTF-8", Boolean.TRUE);
            {
                StartTag("", "Request");
                Attribute("", "xmlns", "http://www.mcore.gi-de.com/2012/02/schema/PA/Provisioning");
                Attribute("", "version", "1");
                {
                    // The header and the phone information get this object's serializer, so their
                    // elements land inside Request in the same output. This has to come after
                    // SetOutput.
                    m_RequestHeader.SetSerializer(Serializer());
                    m_RequestHeader.Serialize();
                    writeStatus(installing, packageName);
                    writeDeviceInformation();
                }
                EndTag("", "Request");
            }
            EndDocument();
        } catch (Exception e) {
            SPPALog.e("DeviceInformation", "Error: send serialized DeviceInformation, failed, " + e);
            // Any failure while writing gives null instead of bytes, so callers must check for
            // null before sending.
            return null;
        }

        if (TrustZoneConstants.Debug()) {
            SPPALog.d("DeviceInformation", "SM DeviceInfo request (SPPA -> SM):" + output.toString());
        }

        return output.toString().getBytes();
    }

    public List<TrustletContainer> TAContainers() {
        return containerStructure.tcList();
    }

    public final void writeStatus(boolean installing, String packageName) throws IOException {
        StartTag("", "Status");
        {
            StartTag("", "RequestCode");
            // There are three cases. Installing with a null or empty name gives
            // REQUEST_PROVISIONING, installing with a name gives REQUEST_PACKAGE_INSTALLATION, and
            // not installing gives REQUEST_PACKAGE_UNINSTALLATION whatever the name is.
            if (installing && (packageName == null || packageName.isEmpty())) {
                Text(String.valueOf(RequestCode.REQUEST_PROVISIONING));
            } else if (installing) {
                Text(String.valueOf(RequestCode.REQUEST_PACKAGE_INSTALLATION));
            } else {
                Text(String.valueOf(RequestCode.REQUEST_PACKAGE_UNINSTALLATION));
            }
            EndTag("", "RequestCode");
            // The package block appears only for a non-empty name. For example, uninstalling
            // "com.example.app" writes the code and the name, while provisioning writes the code
            // alone.
            if (packageName != null && !packageName.isEmpty()) {
                StartTag("", "PackageInformation");
                {
                    StartTag("", "PackageName");
                    Text(packageName);
                    EndTag("", "PackageName");
                }
                EndTag("", "PackageInformation");
            }
        }
        EndTag("", "Status");
    }

    public final void writeDeviceInformation() throws IOException {
        StartTag("", "DeviceInformation");
        {
            StartTag("", "ProductId");
            Text(version.ProductId());
            EndTag("", "ProductId");

            // The child order is fixed: product id, container information, phone information, then
            // version.
            writeContainerInformation();

            phoneInformation.SetSerializer(Serializer());
            phoneInformation.Serialize();

            version.VersionTag(Serializer());
        }
        EndTag("", "DeviceInformation");
    }

    public final void writeContainerInformation() throws IOException {
        StartTag("", "ContainerInformation");
        {
            StartTag("", "SPContainer");
            // ContainerState dereferences the container structure, so a null structure passed to
            // the constructor fails here and Send returns null.
            Attribute("", "state", ContainerState());
            EndTag("", "SPContainer");

            List<TrustletContainer> trustletContainers = TAContainers();
            int containerSize = trustletContainers.size();
            // An empty trustlet list leaves out TltContainers entirely rather than writing an
            // empty element.
            if (containerSize > 0) {
                StartTag("", "TltContainers");
                {
                    for (int i = 0; i < containerSize; i++) {
                        TrustletContainer trustletContainer = trustletContainers.get(i);

                        StartTag("", "TltCont");
                        Attribute("", "uuid", trustletContainer.trustletId().toString());
                        // Each entry records the trustlet uuid and its state as the enumerated
                        // numeric value.
                        Attribute("", "state", String.valueOf(trustletContainer.state().getEnumeratedValue()));
                        EndTag("", "TltCont");

                        if (TrustZoneConstants.Debug()) {
                            SPPALog.i("DeviceInformation", "TltCont : " + trustletContainer.trustletId() + ", " + trustletContainer.toString());
                        }
                    }
                }
                EndTag("", "TltContainers");
            }
        }
        EndTag("", "ContainerInformation");
    }

    public byte[] Send(boolean installing, String packageName, boolean useTERequired, boolean useIAS) {
        this.installing = installing;
        this.packageName = packageName;
        // In the header, both TARequired and PerSORequired follow useTERequired.
        m_RequestHeader.SetRequired(useTERequired, useIAS);
        return Send();
    }
}
