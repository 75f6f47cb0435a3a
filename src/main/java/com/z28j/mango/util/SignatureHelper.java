/*
 * Computes a SHA-1 fingerprint of this app's first signing certificate and compares it with an
 * expected string. The constructor computes the fingerprint once and stores it, so
 * isSignatureMatching compares against that stored value, formatted as uppercase hex byte pairs
 * joined by colons.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureHelper {
    private Context context = null;

    private String signature = null;

    private String expectedSignature = null;

    public SignatureHelper(Context context, String expectedSignature) {
        this.context = context;
        this.expectedSignature = expectedSignature;
        // The context must be usable at construction, since the hash is computed here.
        signature = computeSignatureHash();
    }

    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        int len = data.length;
        for (int i = 0; i < len; i++) {
            // Integer.toHexString sign-extends negative bytes, so 0x0A gives "a", padded to "0A",
            // while -1 gives "ffffffff", cut to its last two characters "FF". The bytes {0x0A, -1}
            // format as "0A:FF".
            String byteStr = Integer.toHexString(data[i]);
            int length = byteStr.length();
            byteStr = length == 1 ? ("0" + byteStr) : byteStr;
            byteStr = length > 2 ? byteStr.substring(length - 2, length)
                    : byteStr;
            sb.append(byteStr.toUpperCase());
            if (i < len - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    public String computeSignatureHash() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used; a 20-byte SHA-1 digest formats to 59 characters, 40
        // hex digits and 19 colons.
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole encoded certificate.
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = toHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return hexString;
    }

    public boolean isSignatureMatching() {
        // Both strings are trimmed before an exact, case-sensitive comparison, so the expected
        // value needs uppercase hex and colons to match; a null expected value never matches.
        if (null == expectedSignature) {
            return false;
        }
        signature = signature.trim();
        expectedSignature = expectedSignature.trim();
        if (signature.equals(expectedSignature)) {
            return true;
        }
        return false;
    }

}
