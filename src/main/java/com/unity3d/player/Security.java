/*
 * verifyPurchase decodes the Base64 X.509 public key, runs SHA1withRSA over the bytes of the
 * signed JSON, and checks the decoded signature against it. An empty input or any exception is
 * logged through SDKWrapper.n7jlog and gives false, so callers only ever see true or false.
 */
package com.unity3d.player;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the key of the app's store listing.
 */
public class Security {
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            SDKWrapper.n7jlog("Security:verifyPurchase:missing data");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, UTF-8 on Android; the string must be
            // byte-for-byte the JSON that was signed.
            sig.update(signedData.getBytes());
            // A signature that is not valid Base64 throws inside decode and is caught below as
            // false.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            SDKWrapper.n7jlog("Security:verifyPurchase:" + e);
            return false;
        }
    }
}
