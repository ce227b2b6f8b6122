package billing;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: SHA1withRSA over the purchase JSON, with the app's Base64
 * licence key.
 */
public class SignatureVerifier {

    /**
     * Throws IOException when the licence key is not a valid RSA public key.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        if (signedData == null || signedData.isEmpty() || base64PublicKey == null || base64PublicKey.isEmpty()
                || signature == null || signature.isEmpty()) {
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new IOException("Invalid licence key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            return false;
        }
    }
}
