/*
 * Checks purchase data against an RSA signature using SHA1withRSA and a base64 X.509 public key.
 * setKey stores the key in a static field, and the public two-argument verifyPurchase passes that
 * key to the private check. The private check rejects missing data or a missing signature, builds
 * the key with generatePublicKey and hands it to verify.
 */
package com.lorbemex.util;

import android.text.TextUtils;
import android.util.Log;

import com.lorbemex.payment.Consts;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String TAG = "IABUtil/Security";
    public static int CLS_ID = 12345678;
	/** 驗證購買簽章用的 base64 RSA 公鑰 */
	private static String mPublicKey = "";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
	/**
	 * 檢查收到的訊息是否為自己產生的
	 * @param base64PublicKey Base64 編碼的公鑰
	 * @param signedData 從 Server 回傳的 JSON
	 * @param signature  從 Server 回傳的簽章
	 * @return 是否為自己產生的
	 */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (signedData == null) {
        	if (Consts.DEBUG)
        	    Log.e(TAG, "data is null");
            return false;
        }
        if (TextUtils.isEmpty(signature)) {
        	if (Consts.DEBUG)
        	    Log.e(TAG, "signature is empty");
            return false;
        }
        boolean verified = false;
        // A key that cannot be decoded or parsed makes generatePublicKey throw
        // IllegalArgumentException, which is not caught here, so the caller gets an exception
        // rather than false.
        PublicKey key = generatePublicKey(base64PublicKey);
        verified = verify(key, signedData, signature);
        if (!verified) {
        	if (Consts.DEBUG)
        	    Log.w(TAG, "signature does not match data.");
            return false;
        }
        return true;
    }
    
    /**
     * 設定驗證用的公鑰
     * @param base64PublicKey Base64 編碼的公鑰
     */
    public static void setKey(String base64PublicKey){
    	mPublicKey = base64PublicKey;
    }
    
    /**
     * Uses the key most recently stored by setKey; the static field is shared by every caller.
     */
    public static boolean verifyPurchase(String data, String signature){
    	return verifyPurchase(mPublicKey, data, signature);
    }
    
	/* 產生公用 key */
    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException means the platform lacks RSA key support and is rethrown
            // unchecked, while the decoding and key-format failures below become
            // IllegalArgumentException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
        	if (Consts.DEBUG)
        	    Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
        	if (Consts.DEBUG)
        	    Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }
    
    /* 確認訊息是否為自己產生的 */
    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
    	try {
    			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
    			sig.initVerify(publicKey);
    			// getBytes uses the platform default charset, so the signature only matches if it
    			// was made over the bytes that encoding produces.
    			sig.update(signedData.getBytes());
    			// Besides a mismatch, each of the four caught exception types is logged only when
    			// Consts.DEBUG is set and ends in false.
    			if (!sig.verify(Base64.decode(signature))) {
    				Log.e(TAG, "Signature verification failed.");
    				return false;
    			} else
    				return true;
    	} catch (NoSuchAlgorithmException e) {
    		if (Consts.DEBUG)
    		    Log.e(TAG, "NoSuchAlgorithmException.");
    	} catch (InvalidKeyException e) {
    		if (Consts.DEBUG)
    		    Log.e(TAG, "Invalid key specification.");
    	} catch (SignatureException e) {
    		if (Consts.DEBUG)
    		    Log.e(TAG, "Signature exception.");
    	} catch (Base64DecoderException e) {
    		if (Consts.DEBUG)
    		    Log.e(TAG, "Base64 decoding failed.");
    	}
    	return false;
    }
}
