package com.ATsolution.cert;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Stand-in for the outside app-certificate library (no registry serves it). The certificate sent
 * with version_check is Base64(SHA-256(package name + server random)); the OTP server stand-in
 * (sim.OtpServer) recomputes it from the random it gave.
 */
public class MCert {
    private final String packageName;

    private MCert(String packageName) {
        this.packageName = packageName;
    }

    public static MCert getInstance(Context context, String licenseKey) {
        return new MCert(context.getPackageName());
    }

    public static String certOf(String packageName, String rand) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((packageName + rand).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String makeCert(String rand, String reference) {
        return certOf(packageName, rand);
    }

    public void release() {
    }
}
