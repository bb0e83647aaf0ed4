package com.brinemex.pdfone;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class StandardSecurityHandler {

    private byte[] passwordBytes;
    private byte[] encryptionKey;

    private PdfEncryption encryption;

    protected String passwordProvidedByUser = emptyString;
    private boolean providerRegistered;
    private static final String emptyString = "";
    private EncryptionParams securityDict;

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private static final int keyLength = 16;
    private static final String algorithmName = "AES";


    private synchronized void registerProvider() throws PdfException {
        if( providerRegistered )
            return;

        String className = PdfSearchElement.decodeString("");
        try {
            Class aesClass = null;
            try {
                aesClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new PdfException(PdfMessages.getString(PdfPageElement.decodeString("")));
            }
            Security.addProvider((Provider)aesClass.newInstance());
            providerRegistered = true;
        }
        catch( Exception ex ) {
            throw new PdfException(ex.getMessage());
        }
    }

    private void computeEncryptionKey() throws PdfException {
        byte[] pwd = encryption.padPassword(passwordBytes);
        try {
            MessageDigest md5 = MessageDigest.getInstance(PdfSearchElement.decodeString("")); //$NON-NLS-1$
            encryptionKey = md5.digest(pwd);
            for (int k = 0; k < 50; k++)
                encryptionKey = md5.digest(encryptionKey);
        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(PdfPageElement.decodeString(""))
                    + PdfSearchElement.decodeString("") + e);
        }
    }

    void setupDecryption(PdfStdDocument doc, String userPassword)
                throws IOException, PdfException {

        // make sure the security provider is registered
        registerProvider();

        securityDict = new EncryptionParams();
        securityDict.loadFrom(doc);

        // try with owner's password
        if (!checkOwnerPassword(userPassword)) {
            // try with user's password
            if (!checkUserPassword()) {
                throw new PdfException(PdfMessages
                        .getString(PdfPageElement.decodeString("")));
            } 
            else
                doc.isOwner = false;
        }

        passwordProvidedByUser = userPassword;

        if (securityDict.isAES_128Bit) {
            encryption.setLevel(2);
        }

        doc.reader.encryption = encryption;
    }

    /**
     * Encrypts the data with a key derived from the current encryption key
     * and the object and generation numbers. A block of 16 random bytes
     * is prepended to the data before encryption. Errors are ignored and the
     * prepared data is returned as it is.
     * 
     * @param b
     * @param n
     * @param generation
     * @return
     */
    protected byte[] encrypt(byte[] b, int n, int generation) {

        byte[] iv = new byte[keyLength];
        new SecureRandom().nextBytes(iv);
        byte[] in = new byte[b.length + iv.length];
        System.arraycopy(iv, 0, in, 0, iv.length);
        System.arraycopy(b, 0, in, iv.length, b.length);
        b = in;

        byte[] newkey = new byte[keyLength];

        byte extra[] = new byte[5];
        byte[] digestKey = new byte[newkey.length + extra.length];
        System.arraycopy(encryptionKey, 0, digestKey, 0, newkey.length);
        try {
            digestKey[digestKey.length - 5] = (byte) (n & 0xff);
            digestKey[digestKey.length - 4] = (byte) ((n >> 8) & 0xff);
            digestKey[digestKey.length - 3] = (byte) ((n >> 16) & 0xff);
            digestKey[digestKey.length - 2] = (byte) (generation & 0xff);
            digestKey[digestKey.length - 1] = (byte) ((generation >> 8) & 0xff);

            byte[] key = new byte[Math.min(digestKey.length, 16)];
            MessageDigest md5_key = MessageDigest.getInstance(PdfSearchElement.decodeString(""));
            md5_key.update(digestKey);
            byte[] empty = new byte[] {};
            md5_key.update(empty);
            byte[] dg = md5_key.digest();

            System.arraycopy(dg, 0, key, 0, key.length);

            if (encryptCipher == null) {
                encryptCipher = Cipher.getInstance("");
            }

            SecretKeySpec aeskey = new SecretKeySpec(key, algorithmName);
            encryptCipher.init(Cipher.ENCRYPT_MODE, aeskey);// key len >= 16

            if (b != null) b = encryptCipher.doFinal(b);

        }
        catch (Exception e) {
        }

        return b;
    }

    /**
     * Tries the given string as the owner password. On success the user
     * password recovered from the owner entry becomes the current password.
     * @param userPassword
     * @return
     * @throws PdfException
     */
    private boolean checkOwnerPassword(String userPassword) throws PdfException {

        passwordBytes = PdfString.toBytes(userPassword);
        byte[] tmpPassword = passwordBytes;
        byte[] tmpPassword1 = new byte[securityDict.length];
        byte[] encryptedPassword = (byte[]) securityDict.ownerPassword.clone();
        computeEncryptionKey();
        byte[] tempKey = (byte[]) encryptionKey.clone();
        int keyLen = securityDict.length;
        if (securityDict.revision == 4 && securityDict.stmFName != null) {
            keyLen = securityDict.cfmStmLength;
        }

        byte[] decryptedPassword = encryptedPassword;
        // 20 passes, each with the key XORed with the pass number (19 down to 0)
        for (int i = 19; i >= 0; --i) {
            tmpPassword1 = new byte[keyLen];
            int k = 0;
            for (int j = 0; j < keyLen; ++j)
                tmpPassword1[k++] = (byte) (tempKey[j] ^ i);
            encryptionKey = tmpPassword1;
            decryptedPassword = decrypt(decryptedPassword, 0, 0, false, true, false);
        }

        // use the recovered user password from now on
        passwordBytes = decryptedPassword;

        computeEncryptionKey();

        boolean hasUserPass = checkUserPassword();

        if (!hasUserPass) {  //restore users password if no user's pass
            passwordBytes = tmpPassword;
            computeEncryptionKey();
        }

        return hasUserPass;

    }

    private boolean checkUserPassword() throws PdfException {

        byte userPassword[] = new byte[32];
        byte mdEncryptedUserPassword[] = new byte[32];

        //Pad userPassword with predefined padding string, say S.
        for (int k = 0; k < 32; ++k)
            userPassword[k] = PdfEncryption.paddingStr[k];

        byte[] userPassword_M = (byte[]) userPassword.clone();

        int keyLen = securityDict.length;
        if (securityDict.revision == 4 && securityDict.stmFName != null) {
            keyLen = securityDict.cfmStmLength;
        }

        // compute the file key from the current password
        encryptionKey = deriveKey(securityDict.ownerPassword, securityDict.permissions, securityDict.ID);
        byte tempUserPassword[] = (byte[]) encryptionKey.clone();

        // hash the padding string together with the file identifier and encrypt it
        MessageDigest tmpDigest = null;
        try {
            tmpDigest = MessageDigest.getInstance(PdfPageElement.decodeString("")); //$NON-NLS-1$
        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))
                    + PdfPageElement.decodeString("") + e);
        }
        tmpDigest.update(userPassword_M);
        byte[] hashAfterMDFive = tmpDigest.digest(securityDict.IDBytes);
        byte[] tmp = decrypt(hashAfterMDFive, 0, 0, true, true, false);


        byte[] encryptedUserPassword = mdEncryptedUserPassword;

        // 19 more passes, each with the key XORed with the pass number
        byte[] tmpKey = new byte[keyLen];
        for (int i = 1; i <= 19; ++i) {
            int k = 0;
            for (int j = 0; j < keyLen; ++j)
                tmpKey[k++] = (byte) (tempUserPassword[j] ^ i);
            encryptionKey = tmpKey;
            tmp = decrypt(tmp, 0, 0, true, true, false);
        }
        encryptedUserPassword = tmp;
        encryptionKey = tempUserPassword;

        byte[] implicitEncryptedUserPassword = new byte[32];
        System.arraycopy(encryptedUserPassword, 0, implicitEncryptedUserPassword, 0, 16);
        System.arraycopy(userPassword_M, 0, implicitEncryptedUserPassword, 16, 16);

        // compare the first 16 bytes with the user entry of the document

        boolean userPasswordMatched = true;

        for (int i = 0; i < 16; ++i) {
            if (securityDict.userPassword[i] != implicitEncryptedUserPassword[i]) {
                userPasswordMatched = false;
                break;
            }
        }
        return userPasswordMatched;
    }

    private byte[] deriveKey(byte[] ownerPassword, int permissions, String ID)
            throws PdfException {
        byte[] tempUserkey;
        byte[] userEncryptionKey;
        tempUserkey = null;
        MessageDigest digest = null;
        userEncryptionKey = null;

        byte[] paddedUserPassword = encryption.padPassword(passwordBytes);

        //Initialise the MD5 hash function
        try
        {
          digest = MessageDigest.getInstance(PdfSearchElement.decodeString(""));
          // padded password
          digest.update(paddedUserPassword);
          // Pass the O value
          digest.update(ownerPassword);
          // P as four bytes, low-order byte first
          byte extraBytesOfPValue[] = new byte[4];
          extraBytesOfPValue[0] = (byte) (permissions & 0xff);
          extraBytesOfPValue[1] = (byte) ((permissions >> 8) & 0xff);
          extraBytesOfPValue[2] = (byte) ((permissions >> 16) & 0xff);
          extraBytesOfPValue[3] = (byte) ((permissions >> 24) & 0xff);
          digest.update(extraBytesOfPValue);
          // Pass the file identifier bytes
          digest.update(securityDict.IDBytes);

          byte fourBytesWithFF[] = new byte[]{-1, -1, -1, -1};
          // Revision 4 and EncryptMetadata false
          boolean isEncryptMetadata = true;
          if(securityDict.revision == 4 && !securityDict.isMetaDataEncrypted.getBooleanValue())
            isEncryptMetadata = false;
          if(!isEncryptMetadata)
            digest.update(fourBytesWithFF);

          // 1.take the first length bytes of the digest
          // 2.for revision 3 and above, do md5 - 50 times more
          // 3.take first length bytes
          byte key[] = new byte[securityDict.length];
          System.arraycopy(digest.digest(), 0, key, 0, securityDict.length);
          if(securityDict.revision >= 3)
            for(int i = 0; i < 50; i++)
            {
              byte newKey[] = digest.digest(key);
              System.arraycopy(newKey, 0, key, 0, securityDict.length);
            }

          tempUserkey = new byte[securityDict.length];
          System.arraycopy(key, 0, tempUserkey, 0, securityDict.length);
        }catch(Exception e)
        {
          throw new PdfException(PdfMessages.getString(PdfPageElement.decodeString("")) + e);
        }
       userEncryptionKey = new byte[securityDict.length];
       System.arraycopy(tempUserkey, 0, userEncryptionKey, 0, securityDict.length);
       return userEncryptionKey;
    }

    public StandardSecurityHandler(PdfEncryption pdfEncryption){
        encryption = pdfEncryption;
    }

    /**
     *  common functionality, Decrypt the content stream
     * 
     * @param b
     * @param n
     * @param generation
     * @param encrypt initialises the cipher for encryption instead of decryption
     * @return
     * @throws PdfException 
     */
    protected byte[] decrypt(byte[] b, int n, int generation, boolean encrypt, boolean identity, boolean isStm) throws PdfException {

        // determine the content stream cipher
        boolean aesInputVector = false;
        int keyLength = securityDict.length;
        String algCipherName = PdfSearchElement.decodeString("");
        String algName = PdfPageElement.decodeString("");
        IvParameterSpec ivSpec = null;
        PdfDict cf = null;
        String cfme = null;

        //getting the crypt filter dictionary
        if (isStm == false) {
            cf = securityDict.cfForStr;
            cfme = securityDict.strFName == null ? null : securityDict.strFName.getString();
        } else {
            cf = securityDict.cfForStm;
            cfme = securityDict.stmFName == null ? null : securityDict.stmFName.getString();
        }

        // shortcut: return the data unchanged for this filter name
        if (!identity) {
            if (cf == null && cfme != null && cfme.equals(PdfSearchElement.decodeString(""))) {
                return b;
            }
        }
        if (cf != null) {
            //content stream uses custom crypt filter, lets get it with its properties
            //overwrite the default setting
            keyLength = securityDict.cfmStmLength;
            String method = securityDict.cfmName.getName();
            if (method != null && method.equals(PdfPageElement.decodeString("")) && !identity) {
                decryptCipher = null;
                if (encrypt == true)
                    algCipherName = "";
                else{
                    if (isStm == false) {
                        algCipherName = PdfSearchElement.decodeString("");
                    }
                    else{

                        algCipherName = "";
                    }
                }
                algName = algorithmName;
                aesInputVector = true;

                byte[] tempIV = new byte[16];
                System.arraycopy(b, 0, tempIV, 0, tempIV.length);
                ivSpec = new IvParameterSpec(tempIV);

                byte[] temp = new byte[b.length - 16];
                System.arraycopy(b, 16, temp, 0, temp.length);
                b = temp;
                
                //pad the extra bytes
                int extra;
                extra = b.length & 0x0f;
                if (extra > 0) {
                    temp = new byte[b.length + 16 - extra];
                    System.arraycopy(b, 0, temp, 0, b.length);
                    b = temp;
                }                
            }
        }

        /*File Decryption using key starts*/

        byte dg[] = new byte[keyLength];
        if(n > 0){
            dg = new byte[keyLength+5]; // room for the object and generation numbers
        }

        System.arraycopy(encryptionKey, 0, dg, 0, keyLength);
        try{
            if(n > 0){
                dg[dg.length - 5] = (byte)(n & 0xff); // dg[key length +0]
                dg[dg.length - 4] = (byte)((n >> 8) & 0xff); // dg[key length +1]
                dg[dg.length - 3] = (byte)((n >> 16) & 0xff); // dg[key length +2]
                dg[dg.length - 2] = (byte)(generation & 0xff); // dg[key length +3]
                dg[dg.length - 1] = (byte)((generation >> 8) & 0xff); // dg[key length +4]
            }

            byte b2[] = new byte[Math.min(dg.length, 16)];

            if(n > 0) {
                MessageDigest md5 = MessageDigest.getInstance(PdfPageElement.decodeString("")); //$NON-NLS-1$
                md5.update(dg);
                if (aesInputVector && keyLength >= 16) {
                    byte[] digestSuffix = new byte[]{};
                    md5.update(digestSuffix);
                }
                byte[] dg1 = md5.digest();
                System.arraycopy(dg1, 0, b2, 0, b2.length);
            }
            else
                System.arraycopy(dg, 0, b2, 0, b2.length);
            if (decryptCipher == null) {
                decryptCipher = Cipher.getInstance(algCipherName);
            }

            SecretKeySpec aeskey = new SecretKeySpec(b2, algName);
            if (encrypt == true) {
                decryptCipher.init(Cipher.ENCRYPT_MODE, aeskey);
            }
            else {
                if (ivSpec == null) {
                    decryptCipher.init(Cipher.DECRYPT_MODE, aeskey);
                }
                else {
                    decryptCipher.init(Cipher.DECRYPT_MODE, aeskey, ivSpec);// key len >= 16
                }
            }
            if (b != null) {
                b = decryptCipher.doFinal(b);
            }
        }catch(Exception e){
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))
                    + PdfPageElement.decodeString("") + e);
        }
        decryptCipher = null;
        return b;
    }

    protected synchronized void setupAllKeys(byte userPassword[], byte ownerPassword[], int permissions, boolean encryptMetaData) throws PdfException
    {
      // make sure the security provider is registered
      registerProvider();

      encryption.setupAllKeys(userPassword, ownerPassword, permissions, encryptMetaData);
      encryptionKey = encryption.globalKey;

    }
}
