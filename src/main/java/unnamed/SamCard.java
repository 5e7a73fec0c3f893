package unnamed;

import android.smartcardio.Card;
import android.smartcardio.CardException;
import android.smartcardio.CommandAPDU;
import android.smartcardio.ResponseAPDU;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * All protocol state sits in instance fields, so one instance serves one module session; nested
 * exchanges started inside transceive, changeKeyEntry or the MAC helpers (key-entry reads) go
 * through the same instance and can advance the same counter and flags.
 */
class SamCard extends SamBase implements SamInterface {

    /**
     * Maps each known two-byte status word, keyed by StatusKey, to the text checkResponse puts
     * into its exception; several codes share one text, and codes missing here are reported as raw
     * hex.
     */
    private static HashMap errorMessages = new HashMap();
    /**
     * Reader connection; transceive throws a SamException when it is null and otherwise transmits
     * over its basic channel.
     */
    Card card;
    /**
     * Key for CBC encryption and decryption of frame data and for CMACs computed directly through
     * generateCmacAes; appendMac and verifyRespMac put cmacKey here only for the duration of a
     * single CMAC call.
     */
    byte[] sessionKey;
    /**
     * Key for the samAvMode 2 command and response MACs; it is moved into sessionKey temporarily
     * because generateCmacAes reads only sessionKey.
     */
    byte[] cmacKey;
    /**
     * Shared IV read by cryptAes, cryptDes and computeCmac; buildIv, appendMac, verifyRespMac,
     * encryptAv1Frame, checkAv1Mac and the response decryption in transceive all overwrite it, so
     * its value at any call depends on the last step that ran.
     */
    byte[] iv;
    /**
     * Selects the protection scheme in transceive: 1 uses getCmdProtection with CRC, CBC and CMAC
     * framing, 2 uses the chaining and counter scheme, and any other value sends frames unchanged;
     * changeKeyEntry, generateMac and keepIvEnabled also branch on it.
     */
    byte samAvMode;
    /**
     * In samAvMode 2, 1 turns on MACs in both directions and 2 turns on MACs plus encryption when
     * a first frame is sent; any other value starts with no protection. changeKeyEntry re-reads
     * key entry 0 only when it is 4.
     */
    byte authMode;
    /**
     * When 1 and keyType is valid, getCmdProtection asks for samAvMode 1 MACs and encryptAv1Frame
     * computes its CRC over the whole APDU rather than the body; changeKeyEntry updates it after a
     * successful change, except for entry 0 in samAvMode 1 without authMode 4.
     */
    int extSetFlag;
    /**
     * Chooses the cipher family for encryptData and decryptData, the padding block in computeCmac,
     * and the sizes from getKeyLength and getKeyParams.
     */
    KeyType keyType;
    /**
     * Value getKeyLength returns for usage 3; checkAv1Mac treats 0 as the signal to reset the IV
     * instead of carrying the computed MAC into it.
     */
    int cmdLength;
    /**
     * Exchange counter for samAvMode 2: incremented once per first frame, except for instructions
     * 0xA4 and 0x10, after the command MAC and IV are built, and written big-endian into IV blocks
     * and MAC inputs; a counted command is thus protected with value n and its response with n +
     * 1.
     */
    int cmdCounter;
    /**
     * Key entry consulted by keepIvEnabled when keepIv is set.
     */
    int keepIvKeyNo;
    /**
     * When true, the final frame of verifyMac, and of generateMac in samAvMode 2, first reads key
     * entry keepIvKeyNo and sets bit 0x80 of P2 if that entry has the 0x04 bit.
     */
    boolean keepIv;
    /**
     * Set by getCmdProtection from the key entry read before instructions 0xC1 and 0xCC; when 1,
     * encryptAv1Frame uses an 8-byte block and a 2-byte CRC and skips its encryption step.
     */
    private int legacyMode;
    /**
     * transceive writes cla minus 0x80, cut to a byte, into the CLA position of every command, so
     * the 0x80 the builders put there is always replaced; for example cla 0x100 yields 0x80.
     */
    private int cla;
    /**
     * Low nibble 0x0F asks for a command MAC and high nibble 0xF0 for command encryption; chosen
     * on the first frame of an exchange and kept for its later chained frames.
     */
    private byte cmdMacFlags;
    /**
     * Same nibble layout for responses: 0x0F verifies the response MAC and 0xF0 decrypts; cleared
     * together with cmdMacFlags when the module answers 6A84.
     */
    private byte rspMacFlags;
    /**
     * 1 while the last command sent was a non-final chained frame, which makes the next command a
     * continuation rather than a first frame.
     */
    private byte cmdChaining;
    /**
     * 1 after a 90AF response so the next exchange is treated as a continuation; transceive and
     * checkResponse both set it.
     */
    private byte rspChaining;
    /**
     * Truncated CMAC appended to the last samAvMode 2 command frame.
     */
    private byte[] lastMac;
    /**
     * MAC input gathered from earlier chained response frames; each non-final frame replaces it
     * with its own extended input, and the next frame prepends it.
     */
    private byte[] prevCmdData;
    /**
     * Truncated CMAC computed over a final response, compared with the MAC the module sent.
     */
    private byte[] pendingRespMac;
    /**
     * Encrypted IV built at the first frame of an encrypted command chain and reused when its last
     * frame is encrypted.
     */
    private byte[] cmdIv;
    /**
     * IV for decrypting the next response frame: built from the counter on a first frame, then
     * replaced by the last ciphertext block of each non-final frame so CBC continues across
     * frames.
     */
    private byte[] respIv;
    /**
     * MAC input gathered from earlier chained command frames; appendMac extends it until the last
     * frame, where the CMAC is taken over all of it.
     */
    private byte[] pendingCommandData;

    static
    {
        errorMessages.put(new StatusKey((byte) 0x62, (byte) 0x82), "End of file reached before reading Le bytes");
        errorMessages.put(new StatusKey((byte) 0x64, (byte) 0x00), "Execution error");
        errorMessages.put(new StatusKey((byte) 0x64, (byte) 0x01), "Interface error");
        errorMessages.put(new StatusKey((byte) 0x65, (byte) 0x01), "Create key failed ");
        errorMessages.put(new StatusKey((byte) 0x65, (byte) 0x02), "SAM key reference invalid");
        errorMessages.put(new StatusKey((byte) 0x65, (byte) 0x03), "SAM key usage counter number invalid");
        errorMessages.put(new StatusKey((byte) 0x65, (byte) 0x81), "Memory failure (unsuccessful updating)");
        errorMessages.put(new StatusKey((byte) 0x67, (byte) 0x00), "Wrong length");
        errorMessages.put(new StatusKey((byte) 0x68, (byte) 0x83), "Final chained command expected");
        errorMessages.put(new StatusKey((byte) 0x69, (byte) 0x82), "Security Status not satisfied");
        errorMessages.put(new StatusKey((byte) 0x69, (byte) 0x84), "Reference data invalid");
        errorMessages.put(new StatusKey((byte) 0x69, (byte) 0x85), "Access conditions not satisfied/Host authentication KUC required");
        errorMessages.put(new StatusKey((byte) 0x69, (byte) 0x86), "Command not allowed (part1 of authentication procedure has to be executed first)");
        errorMessages.put(new StatusKey((byte) 0x6A, (byte) 0x80), "Incorrect data field in the command data field");
        errorMessages.put(new StatusKey((byte) 0x6A, (byte) 0x82), "Wrong parameters P1 and/or P2 / Application not found / File not found");
        errorMessages.put(new StatusKey((byte) 0x6A, (byte) 0x84), "SAM Host protection error,only valid in AV2 mode");
        errorMessages.put(new StatusKey((byte) 0x6A, (byte) 0x86), "Wrong parameters P1 and/or P2 / File not found");
        errorMessages.put(new StatusKey((byte) 0x6A, (byte) 0x87), "Wrong parameters Lc inconsistent with P1-P2");
        errorMessages.put(new StatusKey((byte) 0x6B, (byte) 0x00), "Wrong parameters P1 and/or P2 / Wrong length");
        errorMessages.put(new StatusKey((byte) 0x6C, (byte) 0x00), "File not found / Wrong Le field");
        errorMessages.put(new StatusKey((byte) 0x6D, (byte) 0x00), "Instruction not supported");
        errorMessages.put(new StatusKey((byte) 0x6E, (byte) 0x00), "Wrong CLA");
        errorMessages.put(new StatusKey((byte) 0x6F, (byte) 0x00), "No precise diagnostics");
        // Several 0x90xx codes share this text; since checkResponse accepts only 9000 and 90AF,
        // each of these throws.
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0x1E), "Correct execution,Authentication failed");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xBE), "Mifare PICC sent incorrect amount of data,wrong length of CMAC");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xBF), "Mifare PICC returned error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE0), "No response from card");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE1), "ISO 14443 protocol error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE2), "Parity error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE3), "Buffer overflow");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE4), "ACK expected,CRC mismatch");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE5), "RF field inactive");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE6), "Temperature error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE7), "FIFO write error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE8), "Collision error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xE9), "transaction error");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xEA), "Correct execution,Authentication failed");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xEB), "Correct execution,Authentication failed");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xEC), "Correct execution,Authentication failed");
        errorMessages.put(new StatusKey((byte) 0x90, (byte) 0xED), "Correct execution,Authentication failed");
    }

    /**
     * ORs all given flags into one 16-bit value and returns it low byte first; for flags 0x0004
     * and 0x0200 the value is 0x0204 and the result is {0x04, 0x02}. With no arguments both bytes
     * are 0.
     */
    public final byte[] packFlags(short... flags)
    {
        byte[] result = new byte[2];
        SamLog.debug("Sam", "getExtSetFlag, length of array is " + flags.length);
        short flagValue = 0;
        for (int i = 0; i < flags.length; i++)
        {
            flagValue |= flags[i];
        }
        result[0] = (byte) flagValue;
        result[1] = (byte) (flagValue >> 8);
        return result;
    }

    /**
     * Sends instruction 0xC1 with P1 = keyNo and P2 = p2, carrying key material from the local key
     * store followed by the DESFire parameters, then may update extSetFlag. Entry swKeyNo supplies
     * consecutive versions starting at swKeyVer: two for AES192 and 3K3DES entries, three for
     * other types. Lengths are checked first: dfAid must be 3 bytes, cfgSettings 2, version 2 or
     * 3, and a 2-byte version gets a zero byte so the field is always 3 bytes.
     */
    void changeKeyEntry(int swKeyNo, int swKeyVer, int keyNo, byte p2, byte[] dfAid, byte dfKeyNo,
                                byte desfireCurKeyNo, byte desfireNewKeyNo, byte refNoKuc, byte[] cfgSettings, byte[] version,
                                byte extSet) throws GeneralSecurityException, DesfireException
    {
        SamLog.debug("Sam", "changeKeyEntry PARAMETERS: swkeyNo " + swKeyNo + "s wkeyVer " + swKeyVer + " updateKeyNo " + keyNo + " dfAid " + ByteUtils2.toHex(dfAid) + " dfKeyNo " + dfKeyNo + " keyNoCek " + desfireCurKeyNo + " keyNoCek " + desfireNewKeyNo + " refNoKuc " + refNoKuc + " setBytes " + ByteUtils2.toHex(cfgSettings) + " versionBytes " + ByteUtils2.toHex(version));
        SamLog.debug("Sam", "changeKeyEntry param, extSet is " + extSet);
        if (dfAid.length != 3)
        {
            throw new DesfireException("Invalid DESFire application id length", 3);
        }
        if (cfgSettings.length != 2)
        {
            throw new DesfireException("Invalid configuration settings length", 3);
        }
        if (version.length < 2 || version.length > 3)
        {
            throw new DesfireException("Invalid version bytes length", 3);
        }
        // Key store from the provider singleton; the entry's type decides how many key versions
        // are concatenated below.
        KeyStore keyStore = SamProvider.getInstance().getKeyStore();
        KeyType keyTypeOfk = keyStore.getEntry(swKeyNo).getKeyType();
        SamLog.debug("Sam", "Key type =" + keyStore.getEntry(swKeyNo).getKeyType());
        // Only key numbers 0 to 127 are accepted.
        if (swKeyNo > 127 | swKeyNo < 0)
        {
            throw new SamException("ChangeKeyEntry - keyNo not between 0 and 127", 2);
        }
        // Parameter block order: AID (3), DESFire key number, current key number, new key number,
        // KUC reference, configuration (2), version (padded to 3), and in samAvMode 2 the extSet
        // byte.
        byte[] cmdData = dfAid;
        cmdData = ByteUtils2.append(cmdData, dfKeyNo);
        cmdData = ByteUtils2.append(cmdData, desfireCurKeyNo);
        cmdData = ByteUtils2.append(cmdData, desfireNewKeyNo);
        cmdData = ByteUtils2.append(cmdData, refNoKuc);
        cmdData = ByteUtils2.concat(cmdData, cfgSettings);
        cmdData = ByteUtils2.concat(cmdData, version);
        // Versions swKeyVer and swKeyVer + 1 of the same entry; the byte cast wraps, so for
        // swKeyVer 255 the next version read is 0.
        byte[] val = keyStore.getKey(swKeyNo, (byte) swKeyVer);
        byte[] valA = keyStore.getKey(swKeyNo, (byte) (swKeyVer + 1));
        // Two versions for these types and three for the rest; both branches pad a 2-byte version
        // the same way.
        if (keyTypeOfk == KeyType.KEYSTORE_KEY_TYPE_AES192 || keyTypeOfk == KeyType.KEYSTORE_KEY_TYPE_3K3DES)
        {
            if (version.length == 2)
            {
                cmdData = ByteUtils2.concat(cmdData, new byte[]{0});
            }
            val = ByteUtils2.concat(val, valA);
        } else
        {
            if (version.length == 2)
            {
                cmdData = ByteUtils2.concat(cmdData, new byte[]{0});
            }
            byte[] valB = keyStore.getKey(swKeyNo, (byte) (swKeyVer + 2));
            val = ByteUtils2.concat(new byte[][]{val, valA, valB});
        }

        // Only samAvMode 2 frames carry the extSet byte.
        if (samAvMode == 2)
        {
            cmdData = ByteUtils2.append(cmdData, extSet);
        }
        // Key material goes in front of the parameter block.
        cmdData = ByteUtils2.concat(val, cmdData);
        // CLA 0x80 (replaced in transceive), INS 0xC1, P1 = keyNo, P2 = p2, and Lc as the low byte
        // of the data length; the frame carries no Le.
        byte[] cmdHeader = new byte[]{(byte) 0x80, (byte) 0xC1, (byte) keyNo, p2, (byte) cmdData.length};
        ApduCommand apduCmd = new ApduCommand(ByteUtils2.concat(cmdHeader, cmdData));
        ApduResponse apduRsp = new ApduResponse();
        // For this instruction transceive first reads the key entry in P1 (see getCmdProtection)
        // and then protects the frame as samAvMode requires.
        byte[] rspData = transceive(apduCmd.getBytes());
        apduRsp.parse(rspData);
        SamLog.debug("Sam", "response received is " + ByteUtils2.toHex(Arrays.copyOfRange(rspData, 0, rspData.length - 2)));
        // Throws for any status other than 9000 or 90AF, so extSetFlag is only touched after
        // success.
        checkResponse(apduRsp);
        // Changing entry 0 in samAvMode 1 re-reads that entry when authMode is 4 and takes
        // extSetFlag from its last byte; every other case takes it from offset 56 of the
        // transmitted data.
        if (keyNo == 0 && samAvMode == 1)
        {
            SamLog.debug("Sam", "changeKeyEntry PARAMETERS:  Param1: " + samAvMode);
            if (authMode == 4)
            {
                byte[] bReadKeyEntry;
                try
                {
                    // This read is its own exchange through transceive.
                    bReadKeyEntry = getKeyEntry(0);
                }
                catch (IOException e)
                {
                    throw new DesfireException(e, "getKeyEntry API Failed..", 0);
                }
                if (bReadKeyEntry[bReadKeyEntry.length - 1] == 1)
                {
                    extSetFlag = 1;
                } else
                {
                    extSetFlag = 0;
                }
            }
        } else
        {
            if (cmdData[56] == 1)
            {
                extSetFlag = 1;
            } else
            {
                extSetFlag = 0;
            }
        }
        SamLog.debug("Sam", "changeKeyEntry Success");
    }

    /**
     * Computes a full-block CMAC of input with AES in ECB mode under sessionKey, chaining manually
     * inside computeCmac from the current iv; callers that need cmacKey swap it into sessionKey
     * first, and truncation of the 16-byte result is left to them.
     */
    final byte[] generateCmacAes(byte[] input) throws GeneralSecurityException
    {
        SamLog.debug("Sam", "generateCMACAES " + ByteUtils2.toHex(input));
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(1, new SecretKeySpec(sessionKey, "AES"));
        return computeCmac(cipher, input);
    }

    /**
     * Runs the CMAC construction over a raw block cipher: derives the first subkey by encrypting a
     * zero block and doubling it, doubles again for the second subkey when needed, masks the last
     * block, and runs CBC from a copy of iv. Input is zero-padded to 8 bytes for DES key types and
     * 16 for AES types. Example with 20 bytes and AES: the buffer grows to 32, byte 20 becomes
     * 0x80, bytes 16 to 31 are XORed with the second subkey, and two cipher calls follow.
     */
    private byte[] computeCmac(Cipher cipher, byte[] data) throws GeneralSecurityException
    {
        SamLog.debug("Sam", "generateCMACISOAES " + ByteUtils2.toHex(data));
        int blockSize = cipher.getBlockSize();
        // Works on a copy, so the iv field itself is not changed by the MAC.
        byte[] buffer = Arrays.copyOf(iv, iv.length);
        byte[] newBuffer;
        if (data == null)
        {
            newBuffer = data;
        } else if (data.length == 0)
        {
            newBuffer = data;
        } else
        {
            // zero-pad to the cipher block size
            int length;
            switch (keyType)
            {
                case KEYSTORE_KEY_TYPE_DES:
                case KEYSTORE_KEY_TYPE_2K3DES:
                case KEYSTORE_KEY_TYPE_3K3DES:
                    length = (8 - data.length % 8) % 8;
                    newBuffer = new byte[data.length + length];
                    System.arraycopy(data, 0, newBuffer, 0, data.length);
                    break;
                case KEYSTORE_KEY_TYPE_AES128:
                case KEYSTORE_KEY_TYPE_AES192:
                    length = (16 - data.length % 16) % 16;
                    newBuffer = new byte[data.length + length];
                    System.arraycopy(data, 0, newBuffer, 0, data.length);
                    break;
                default:
                    newBuffer = null;
                    break;
            }
        }
        byte[] l = new byte[blockSize];
        byte[] lu = new byte[blockSize];
        byte b = 0;
        byte[] cipherText = cipher.doFinal(new byte[blockSize]);
        // Doubling: shift the encrypted zero block left by one bit and, if its top bit was set,
        // XOR 0x87 (16-byte blocks) or 0x1B (8-byte blocks) into the last byte.
        System.arraycopy(ByteUtils2.shiftLeft(cipherText), 0, l, 0, blockSize);
        if ((cipherText[0] & 0x80) != 0)
        {
            b = (byte) (blockSize == 16 ? 0x87 : 0x1b);
            l[l.length - 1] = (byte) (l[l.length - 1] ^ b);
        }
        // Decided on the unpadded length: a whole number of blocks gets the first subkey with no
        // marker; otherwise the 0x80 marker goes right after the data and the second subkey is
        // used.
        if (data.length % blockSize == 0)
        {
            System.arraycopy(ByteUtils2.xor(Arrays.copyOfRange(newBuffer, newBuffer.length - blockSize, newBuffer.length), l), 0, newBuffer, newBuffer.length - blockSize, blockSize);
        } else
        {
            newBuffer[data.length] = -128;
            // Second subkey: the first one doubled the same way.
            System.arraycopy(ByteUtils2.shiftLeft(l), 0, lu, 0, blockSize);
            if ((l[0] & 0x80) != 0)
            {
                b = (byte) (blockSize == 16 ? 0x87 : 0x1b);
                lu[lu.length - 1] = (byte) (lu[lu.length - 1] ^ b);
            }
            System.arraycopy(ByteUtils2.xor(Arrays.copyOfRange(newBuffer, newBuffer.length - blockSize, newBuffer.length), lu), 0, newBuffer, newBuffer.length - blockSize, blockSize);
        }
        // CBC over every block; the last cipher output is the untruncated MAC.
        for (int off = 0; off < newBuffer.length; off += blockSize)
        {
            buffer = cipher.doFinal(ByteUtils2.xor(buffer, Arrays.copyOfRange(newBuffer, off, off + blockSize)));
        }
        return buffer;
    }

    /**
     * Encrypts in CBC mode without padding using sessionKey and the current iv, with triple-DES
     * for the DES, 2K3DES and 3K3DES types and AES for AES128 and AES192; any other keyType
     * returns null. The length must already be a multiple of the block size (8 or 16) or the
     * cipher fails, which surfaces as a SamException.
     */
    final byte[] encryptData(byte[] data) throws SamException
    {
        byte[] encryptedData = null;
        SamLog.debug("Sam", "encrypt data " + ByteUtils2.toHex(data));
        if (data == null)
        {
            throw new IllegalArgumentException("encrypt - data == null");
        }
        try
        {
            switch (keyType)
            {
                case KEYSTORE_KEY_TYPE_DES:
                case KEYSTORE_KEY_TYPE_2K3DES:
                case KEYSTORE_KEY_TYPE_3K3DES:
                    encryptedData = cryptDes(data, 1);
                    break;
                case KEYSTORE_KEY_TYPE_AES128:
                case KEYSTORE_KEY_TYPE_AES192:
                    encryptedData = cryptAes(data, 1);
                    break;
            }
        } catch (GeneralSecurityException e)
        {
            throw new SamException(e, "encrypt", 1);
        }
        return encryptedData;
    }

    /**
     * Mirror of encryptData for decryption: null input returns null, an empty array is returned as
     * it is, and cipher failures become a SamException; unlisted key types again give null.
     */
    final byte[] decryptData(byte[] encData) throws GeneralSecurityException, SamException
    {
        byte[] decryptedData = null;
        if (encData != null)
        {
            if (encData.length == 0)
            {
                return encData;
            }
            try
            {
                switch (keyType)
                {
                    case KEYSTORE_KEY_TYPE_DES:
                    case KEYSTORE_KEY_TYPE_2K3DES:
                    case KEYSTORE_KEY_TYPE_3K3DES:
                        decryptedData = cryptDes(encData, 2);
                        break;
                    case KEYSTORE_KEY_TYPE_AES128:
                    case KEYSTORE_KEY_TYPE_AES192:
                        decryptedData = cryptAes(encData, 2);
                        break;
                }
            } catch (GeneralSecurityException e1)
            {
                throw new SamException(e1, "encrypt", 1);
            }
        }
        return decryptedData;
    }

    /**
     * mode is a Cipher mode constant, 1 to encrypt and 2 to decrypt; the length of sessionKey
     * selects the AES variant and iv must be 16 bytes.
     */
    private byte[] cryptAes(byte[] data, int mode) throws GeneralSecurityException
    {
        SamLog.debug("Sam", "Nxp :AES data Length" + data.length);
        SamLog.debug("Sam", "IV " + ByteUtils2.toHex(iv));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivp = new IvParameterSpec(iv);
        cipher.init(mode, new SecretKeySpec(sessionKey, "AES"), ivp);
        byte[] result = cipher.doFinal(data);
        SamLog.debug("Sam", "Nxp : After AES ");
        return result;
    }

    /**
     * Same as cryptAes with DESede; mode 1 encrypts, 2 decrypts, and iv must be 8 bytes.
     */
    private byte[] cryptDes(byte[] data, int mode) throws GeneralSecurityException
    {
        SamLog.debug("Sam", "IV: " + ByteUtils2.toHex(iv));
        SamLog.debug("Sam", "Session Length " + sessionKey.length + " IV Length " + iv.length + "original Length: " + data.length);
        SamLog.debug("Sam", "Before data is " + ByteUtils2.toHex(data));
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(sessionKey, "DESede"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * Accepts 9000 silently and treats 90AF as a request to continue, recording it in rspChaining;
     * any other status word throws a SamException with the table text or, if unknown, the two
     * bytes in hex. Callers parse the response first, and because this runs after transceive, a
     * 90AF here sets the flag transceive has already set.
     */
    final void checkResponse(ApduResponse apduRes) throws SamException
    {
        if (apduRes.sw1 != (byte) 0x90 || apduRes.sw2 != 0x00)
        {
            if (apduRes.sw1 == (byte) 0x90 && apduRes.sw2 == (byte) 0xAF)
            {
                rspChaining = 1;
            } else if (errorMessages.containsKey(new StatusKey(apduRes.sw1, apduRes.sw2)))
            {
                SamLog.warn("Sam", "Response: " + errorMessages.get(new StatusKey(apduRes.sw1, apduRes.sw2)));
                throw new SamException("ISO invalidResponse: " + errorMessages.get(new StatusKey(apduRes.sw1, apduRes.sw2)), 0);
            } else
            {
                throw new SamException("ISO invalidResponse: " + ByteUtils2.toHex(new byte[]{apduRes.sw1, apduRes.sw2}), 0);
            }
        }
    }

    /**
     * Single exchange path for every command here: rewrites CLA, applies the protection that
     * samAvMode and the per-instruction rules ask for, transmits, and checks or removes protection
     * on the response before returning it with its status word. The result can be null when a
     * samAvMode 1 MAC, decryption or CRC check fails or a samAvMode 2 response MAC does not match.
     * Chaining flags, MAC flags, the counter and IVs carry into the next call, so chained frames
     * must be passed one after another.
     */
    public byte[] transceive(byte[] data)
    {
        SamLog.debug("Sam", "Final Command  ---> Length " + data.length);
        // Overwrites the CLA byte of the caller's array in place.
        data[0] = (byte) (cla - 0x80);
        byte ins = data[1];
        byte p1 = data[2];
        byte p2 = data[3];
        byte[] savedData = null;
        if (ins == 0x7E)
        {
            SamLog.debug("Sam", "Sam command exchange ");
        } else
        {
            SamLog.debug("Sam", "Sam command not a exchange");
        }
        // samAvMode 1: getCmdProtection returns the {MAC, encrypt} flags for this instruction,
        // which select appendAv1Mac and encryptAv1Frame.
        if (samAvMode == 1)
        {
            byte[] protectArr = getCmdProtection(ins, p1, p2, false);
            byte appendMacAv1 = protectArr[0];
            byte encryptCmdAv1 = protectArr[1];
            if (appendMacAv1 == 1)
            {
                savedData = appendAv1Mac(data);
            } else
            {
                savedData = data;
            }
            if (encryptCmdAv1 == 1)
            {
                savedData = encryptAv1Frame(data);
            }
        } else if (samAvMode == 2)
        {
            SamLog.debug("Sam", " samAv2GetFirstLastCommand, sam cmd is " + ins);
            SamLog.debug("Sam", " samAv2GetFirstLastCommand, p1 is " + p1);
            SamLog.debug("Sam", " samAv2GetFirstLastCommand, p2 is " + p2);
            // samAvMode 2: a frame is a first frame unless the previous command or response was
            // chained, and a last frame unless this command opens or continues a chain.
            byte firstCmd = 1;
            byte lastCmd = 1;
            byte[] resultByte = new byte[2];
            if (cmdChaining == 1)
            {
                firstCmd = 0;
            }
            if (rspChaining == 1)
            {
                firstCmd = 0;
            }
            cmdChaining = 0;
            // Chained frames of these instructions carry 0xAF in P1 (verifyMac, generateMac,
            // encipherData and decipherData set it through option bit 0x01); for the instructions
            // below the marker sits in P2.
            if (p1 == (byte) 0xAF)
            {
                switch (ins)
                {
                    case (byte) 0xD3:
                    case (byte) 0xDD:
                    case (byte) 0xEC:
                    case (byte) 0xED:
                    case 0x0D:
                    case 0x0E:
                    case 0x5C:
                    case 0x7C:
                        cmdChaining = 1;
                        lastCmd = 0;
                        break;
                }
            }
            if (p2 == (byte) 0xAF)
            {
                switch (ins)
                {
                    case 0x15:
                    case 0x17:
                    case 0x19:
                    case 0x1B:
                    case 0x1D:
                    case 0x33:
                        cmdChaining = 1;
                        lastCmd = 0;
                        break;
                }
            }
            // Protection flags are chosen only on a first frame and then persist through the
            // chain: authMode 1 gives MACs both ways, 2 gives MACs and encryption, anything else
            // none; specific instructions then drop or add parts.
            if (firstCmd == 1)
            {
                if (authMode == 1)
                {
                    cmdMacFlags = 0x0F;
                    rspMacFlags = 0x0F;
                } else if (authMode == 2)
                {
                    cmdMacFlags = (byte) 0xFF;
                    rspMacFlags = (byte) 0xFF;
                } else
                {
                    cmdMacFlags = 0x0;
                    rspMacFlags = 0x0;
                }
                // Per-instruction rules: 0x10 runs unprotected, 0xC4 drops all response
                // protection, 0xDD and 0x0D drop command encryption, 0xED and 0x0E drop response
                // encryption, and 0x33, 0x34 and 0x35 drop one direction depending on P1.
                switch (ins)
                {
                    case (byte) 0x8E:
                    case (byte) 0xA3:
                    case (byte) 0xFE:
                    case 0x0A:
                    case 0x1C:
                    case 0x43:
                        if (rspChaining == 0x0F)
                        {
                            cmdMacFlags = 0;
                        } else
                        {
                            rspMacFlags = 0;
                        }
                        break;
                    case (byte) 0xC4:
                        rspMacFlags = 0x0;
                        break;
                    // With authMode 1 these add response decryption (high nibble) on top of the
                    // response MAC.
                    case (byte) 0xC5:
                        if (p2 == 0x01)
                        {
                            if (authMode == 1)
                            {
                                rspMacFlags |= 0xF0;
                            }
                        }
                        break;
                    case (byte) 0xD5:
                    case (byte) 0xD6:
                        if (p1 == 0x01)
                        {
                            if (authMode == 1)
                            {
                                rspMacFlags |= 0xF0;
                            }
                        }
                        break;
                    case (byte) 0xDD:
                    case 0x0D:
                        cmdMacFlags &= 0x0F;
                        break;
                    case (byte) 0xED:
                    case 0x0E:
                        rspMacFlags &= 0x0F;
                        break;
                    case 0x10:
                        cmdMacFlags = 0;
                        rspMacFlags = 0;
                        break;
                    case 0x33:
                        if (p1 == 0x01)
                        {
                            cmdMacFlags = 0x0;
                        } else if (p1 == 0x0)
                        {
                            rspMacFlags = 0;
                        } else
                        {
                            SamLog.debug("Sam", "No changed");
                        }
                        break;
                    case 0x34:
                    case 0x35:
                        if (p1 == 0x01)
                        {
                            cmdMacFlags = 0;
                        } else
                        {
                            rspMacFlags = 0;
                        }
                        break;
                }
            }
            resultByte[0] = (byte) firstCmd;
            resultByte[1] = (byte) lastCmd;
            SamLog.debug("Sam", "lastCmd " + lastCmd);
            byte cmdFirst = resultByte[0];
            byte cmdLast = resultByte[1];
            SamLog.debug("Sam", "first cmd is " + cmdFirst);
            SamLog.debug("Sam", "last cmd is " + cmdLast);
            // -16 is 0xF0 as a byte: encryption is on only when the whole high nibble is set.
            if ((cmdMacFlags & -16) == -16)
            {
                try
                {
                    int offset = 0;
                    int cmdLength = data.length;
                    // parseHeader yields {Lc, Lc present, Le present}; a zero Lc means there is no
                    // body to encrypt and the frame passes through unchanged.
                    byte[] extractedArr = ApduPadding.parseHeader(data);
                    byte lcLength = extractedArr[0];
                    byte mLcPresent = extractedArr[1];
                    byte mLePresent = extractedArr[2];
                    SamLog.debug("Sam", " mLcLength " + lcLength);
                    SamLog.debug("Sam", " mLcPresent " + mLcPresent);
                    SamLog.debug("Sam", " mLePresent " + mLePresent);
                    byte[] tmp;
                    byte[] encData;
                    if (lcLength == 0)
                    {
                        SamLog.debug("Sam", "mLcLength " + lcLength);
                        encData = data;
                    } else
                    {
                        // Le is taken from the last byte before the body changes so it can be put
                        // back after the new ciphertext.
                        byte mLe = data[cmdLength - 1];
                        if (cmdFirst == 1)
                        {
                            // First frame: the command IV is derived from the counter before it is
                            // incremented below.
                            cmdIv = buildIv(1);
                            SamLog.debug("Sam", "Load Iv" + ByteUtils2.toHex(cmdIv));
                            // With both Lc and Le the body is the bytes between the 5-byte header
                            // and the trailing Le; with Lc alone it runs to the end; without Lc
                            // the whole frame is taken.
                            if (mLcPresent == 1 && mLePresent == 1)
                            {
                                SamLog.debug("Sam", "Both present ");
                                offset = 5;
                                cmdLength = cmdLength - 5;
                                tmp = ByteUtils2.subArray(data, offset, cmdLength - 1);
                                encData = data;
                            } else
                            {
                                if (mLcPresent == 1)
                                {
                                    offset = 5;
                                    cmdLength = cmdLength - 5;
                                    tmp = ByteUtils2.subArray(data, offset, cmdLength);
                                    encData = data;
                                } else
                                {
                                    tmp = data;
                                    encData = data;
                                }
                            }
                            // A first frame that opens a chain is encrypted without padding, so
                            // its body must be whole cipher blocks; the 240-byte chunks of the
                            // chunked helpers are 15 blocks of 16.
                            if (cmdLast == 0)
                            {
                                iv = cmdIv;
                                tmp = encryptData(tmp);
                                data[4] = (byte) tmp.length;
                                encData = ByteUtils2.concat(ByteUtils2.subArray(data, 0, 5), tmp);
                            }
                        } else
                        {
                            SamLog.debug("Sam", "Else Load Iv" + ByteUtils2.toHex(cmdIv));
                            if (mLcPresent == 1 && mLePresent == 1)
                            {
                                SamLog.debug("Sam", "Both present ");
                                offset = 5;
                                cmdLength = cmdLength - 5;
                                tmp = ByteUtils2.subArray(data, offset, cmdLength - 1);
                                encData = data;
                            } else
                            {
                                if (mLcPresent == 1)
                                {
                                    offset = 5;
                                    cmdLength = cmdLength - 5;
                                    tmp = ByteUtils2.subArray(data, offset, cmdLength);
                                    encData = data;
                                } else
                                {
                                    tmp = data;
                                    encData = data;
                                }
                            }
                        }
                        SamLog.debug("Sam", "Buffer: " + ByteUtils2.toHex(tmp));
                        SamLog.debug("Sam", "Buffer legth " + tmp.length);
                        // The last frame is padded with 0x80 and zeros to the next multiple of 16,
                        // always adding at least one byte: a 5-byte body becomes 16 bytes (0x80
                        // plus 10 zeros) and a 16-byte body becomes 32.
                        if (cmdLast == 1)
                        {
                            iv = cmdIv;
                            SamLog.debug("Sam", "Update IV : " + ByteUtils2.toHex(iv));
                            int nLength = tmp.length % 16;
                            int nMissingBytes;
                            if (nLength == 0)
                            {
                                nMissingBytes = 16;
                            } else
                            {
                                nMissingBytes = 16 - nLength;
                            }
                            byte[] tmpPadding = ByteUtils2.append(tmp, (byte) 0x80);
                            nMissingBytes--;
                            tmp = ByteUtils2.appendZeros(tmpPadding, nMissingBytes);
                            SamLog.debug("Sam", "tmp : " + ByteUtils2.toHex(tmp));
                            SamLog.debug("Sam", "tmp length: " + tmp.length);
                            byte[] encrypted = encryptData(tmp);
                            // Header plus ciphertext, with Lc set to the ciphertext length; Le is
                            // re-appended below.
                            encData = ByteUtils2.concat(ByteUtils2.subArray(encData, 0, 5), encrypted);
                            encData[4] = (byte) encrypted.length;
                        }
                        if (mLePresent == 1)
                        {
                            encData = ByteUtils2.append(encData, mLe);
                        }
                        SamLog.debug("Sam", "encrypt data : " + ByteUtils2.toHex(encData));
                        SamLog.debug("Sam", "encrypt data length : " + encData.length);
                    }
                    SamLog.debug("Sam", "Encryption Mode after");
                    if (encData != null)
                    {
                        data = new byte[encData.length];
                    }
                    SamLog.debug("Sam", "Encryption Mode " + ByteUtils2.toHex(encData));
                    data = encData;

                } catch (SamException ex)
                {
                    SamLog.error("Sam", ex.getMessage(), ex);
                    SamLog.debug("Sam", "SAM transceive failed. " + ex.getMessage());
                }
            }
            // The MAC step runs after encryption, so it covers the ciphertext and the updated Lc.
            if ((cmdMacFlags & 0x0F) == 0x0F)
            {
                SamLog.debug("Sam", "MAC Mode " + ByteUtils2.toHex(data) + " Length " + data.length);
                savedData = appendMac(data, cmdFirst, cmdLast);
                SamLog.debug("Sam", "MAC Mode after");
                SamLog.debug("Sam", "recAppendData " + ByteUtils2.toHex(savedData));
                SamLog.debug("Sam", "recAppendData " + ByteUtils2.toHex(savedData));
            } else
            {
                savedData = data;
            }
            // The counter moves after the command MAC and IV are built, so the response side of
            // this same call sees the incremented value; instructions 0xA4 and 0x10 do not advance
            // it.
            if (cmdFirst == 1)
            {
                switch (ins)
                {
                    case (byte) 0xA4:
                    case 0x10:
                        break;
                    default:
                        cmdCounter++;
                        break;
                }
            }

        } else
        {
            // Other samAvMode values send the frame unchanged.
            savedData = data;
        }
        SamLog.debug("Sam", "Updated Final Command  --->" + ByteUtils2.toHex(savedData) + "Length " + savedData.length);
        ResponseAPDU response=null;
        byte[] result=null;
        try
        {
            // SamException is thrown here although transceive declares nothing, so it must be
            // unchecked; callers get it for a missing reader or a CardException.
            if(card==null)
            {
                throw new CardException("Reader is not present");
            }
            // getBytes includes the two status bytes at the end, which callers strip after
            // parsing.
            response = card.getBasicChannel().transmit(new CommandAPDU(savedData));
            SamLog.debug("Sam", "Sw = "+Integer.toHexString(response.getSW()));
            result = response.getBytes();
            SamLog.debug("Sam", "Response :" + ByteUtils2.toHex(result));
        }
        catch(CardException e)
        {
            SamLog.error("Sam",e.getMessage(),e);
            SamLog.debug("Sam", "SAM transcieve failed. " + e.getMessage());
            throw new SamException("SAM transceive failed. " + e.getMessage(), 1);
        }
        byte[] finalResponse=result;
        // samAvMode 1 response: verify the MAC if required (a mismatch gives null), then decrypt
        // and check the CRC when the response flag asks for it.
        if (samAvMode == 1)
        {

            byte[] protectionArr = getCmdProtection(ins, p1, p2, true);
            byte verifyMACAv1 = protectionArr[0];
            byte decryptRespAv1 = protectionArr[1];
            if (verifyMACAv1 == 1)
            {
                try
                {
                    finalResponse = checkAv1Mac(result);
                } catch (SamException ex)
                {

                    SamLog.error("Sam", ex.getMessage(), ex);
                    SamLog.debug("Sam", "SAM transcieve failed.." + ex.getMessage());
                    finalResponse = null;
                }
                SamLog.debug("Sam", "Verified remove mac called");
            }
            if (decryptRespAv1 == 1 && finalResponse != null)
            {
                finalResponse = decryptAv1Response(finalResponse);
            }

        } else if (samAvMode == 2)
        {
            // Status 6A84 clears both flag sets, so the MAC and decryption steps below are skipped
            // for this response.
            if (response.getSW1() == 0x6A && response.getSW2() == 0x84)
            {
                cmdMacFlags = 0x0;
                rspMacFlags = 0x0;
            }
            int nSw1 = response.getSW1();
            int nSw2 = response.getSW2();
            SamLog.debug("Sam", " samAv2GetFirstLastResponse, cmd chaining is " + cmdChaining);
            SamLog.debug("Sam", " samAv2GetFirstLastResponse, rsp chaining is " + rspChaining);
            SamLog.debug("Sam", "SW1SW2: " + nSw1 + " " + nSw2);
            // A response is a continuation if the previous one was 90AF, and non-final if this one
            // is 90AF; any other non-9000 status ends both chains.
            byte[] bRespFLByte = {1, 1};
            if (rspChaining == 1)
            {
                bRespFLByte[0] = 0;
            }
            rspChaining = 0;
            if (nSw1 != 0x90 || nSw2 != 0x00)
            {
                if (nSw1 == 0x90 && nSw2 == 0xAF)
                {
                    SamLog.debug("Sam", "Chaining ");
                    rspChaining = 1;
                    SamLog.debug("Sam", "Chaining " + rspChaining);
                    bRespFLByte[1] = 0;
                } else
                    {
                    rspChaining = 0;
                    bRespFLByte[0] = 1;
                    cmdChaining = 0;
                }
            }

            byte first = bRespFLByte[0];
            byte last = bRespFLByte[1];
            // The MAC check runs before decryption, so the MAC covers the ciphertext; a mismatch
            // leaves finalResponse null.
            if ((rspMacFlags & 0x0F) == 0x0F)
            {
                SamLog.debug("Sam", "Response before MACing called");
                finalResponse = verifyRespMac(finalResponse, first, last);
                SamLog.debug("Sam", "Response After MACing called" + ByteUtils2.toHex(finalResponse));
            }
            if ((rspMacFlags & -16) == -16)
            {
                SamLog.debug("Sam", "Response decryption called");
                try
                {
                    int wRxLength = finalResponse.length;
                    SamLog.debug("Sam", "samAV2Decrypt :" + ByteUtils2.toHex(finalResponse) + "wRxLength " + wRxLength);
                    // A first frame derives the response IV from the counter with the 0x02
                    // pattern; continuation frames resume from respIv.
                    if (first == 1)
                    {
                        respIv = buildIv(0);
                        SamLog.debug("Sam", "pendingRespIv : " + ByteUtils2.toHex(respIv));
                    } else
                    {
                        iv = new byte[16];
                        iv = respIv;
                    }
                    // Only responses with at least one 16-byte block plus the status word are
                    // decrypted, and the ciphertext must be whole blocks: 34 bytes is accepted,
                    // while 30 throws and is caught below, leaving the response as it was.
                    if (wRxLength >= 18)
                    {
                        if ((wRxLength - 2) % 16 != 0)
                        {
                            throw new SamException("SAM response length error", 1);
                        }
                        iv = respIv;
                        // For a non-final frame the last ciphertext block (bytes length-18 to
                        // length-2) becomes the IV of the next frame.
                        if (last == 0)
                        {
                            SamLog.debug("Sam", "last command");
                            respIv = Arrays.copyOfRange(finalResponse, wRxLength - 18, wRxLength - 2);
                        }
                        SamLog.debug("Sam", "Before decrypt :" + ByteUtils2.toHex(finalResponse));
                        byte[] decryptedData = decryptData(ByteUtils2.subArray(finalResponse, 0, wRxLength - 2));
                        SamLog.debug("Sam", "After decrypt :" + ByteUtils2.toHex(decryptedData) + "Length :" + wRxLength);
                        // Final frame: strip the 0x80 padding and rebuild the status word as 9000.
                        if (last == 1)
                        {
                            byte[] newarray = ApduPadding.removePadding(decryptedData);
                            SamLog.debug("Sam", "removed padding " + ByteUtils2.toHex(newarray) + "Removed length " + newarray.length);
                            decryptedData = ByteUtils2.append(ByteUtils2.append(newarray, (byte) 0x90), (byte) 0x00);
                            SamLog.debug("Sam", "removed padding " + ByteUtils2.toHex(decryptedData));
                            SamLog.debug("Sam", "bLast == STATUS_ON ");
                        }
                        SamLog.debug("Sam", "After remove data:" + ByteUtils2.toHex(decryptedData));
                        finalResponse = decryptedData;
                    }
                    SamLog.debug("Sam", "respbytes " + ByteUtils2.toHex(finalResponse));
                }
                catch (SamException ex)
                {
                    SamLog.error("Sam", ex.getMessage(), ex);
                } catch (GeneralSecurityException e)
                {
                    SamLog.error("Sam", e.getMessage(), e);
                }
            }
        }
        else
            {
            // Unknown samAvMode: an internal error is logged and the raw response is returned.
            try
            {
                throw new SamException("SAM response internal error", 2);
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
        }

        return finalResponse;
    }

    /**
     * Builds and sends one MAC verification frame (INS 0x5C) and throws unless the status is 9000
     * or 90AF. Option bit 0x01 marks a non-final chained frame (P1 0xAF), bit 0x40 leaves the
     * header unfilled so five zero bytes are prepended, and bit 0x80 builds the frame without
     * sending it. Lc is the low byte of appData.length, so data of 256 bytes or more does not fit
     * one frame.
     */
    public final void verifyMac(byte option, byte keyNo, byte[] appData) throws SamException
    {
        SamLog.debug("Sam", "verifyMac PARAMETERS: chainedFrameOption " + option + " num " + keyNo + "data " + ByteUtils2.toHex(appData));
        byte[] header = new byte[5];
        if ((option & 0x40) != 0x40)
        {
            header[0] = (byte) 0x80;
            header[1] = (byte) 0x5C;
            if ((option & 0x01) == 0x01)
            {
                header[2] = (byte) 0xAF;
            } else
            {
                header[2] = 0;
            }
            if ((option & 0x01) != 0x01)
            {
                // On the final or only frame, keepIv makes keepIvEnabled read key entry
                // keepIvKeyNo in a separate exchange first; if that entry has the 0x04 bit, P2
                // gets bit 0x80, so key 5 becomes 0x85.
                if (keepIv)
                {
                    boolean ok = keepIvEnabled(keepIvKeyNo);
                    header[3] = ok ? (byte) (keyNo | 0xFFFFFF80) : keyNo;
                }else
                    {
                        header[3] = keyNo;
                }
            } else
            {
                header[3] = keyNo;
            }
            header[4] = (byte) appData.length;
        }
        appData = ByteUtils2.concat(header, appData);
        if ((option & 0x80) != 0x80)
        {
            ApduCommand command = new ApduCommand(appData);
            ApduResponse response = new ApduResponse();
            byte[] rsp = transceive(command.getBytes());
            response.parse(rsp);
            SamLog.debug("Sam", "Response " + ByteUtils2.toHex(Arrays.copyOfRange(rsp, 0, rsp.length - 2)));
            checkResponse(response);
        }
        SamLog.debug("Sam", "verifyMac Success");
    }

    /**
     * Sends appData as 240-byte chained frames followed by one final frame with the remainder: 500
     * bytes go as 240, 240 and a final 20, while exactly 480 goes as 240 chained plus 240 final
     * because the loop runs only while more than 240 remain. Empty input sends nothing, and the
     * first failing frame stops the sequence with its exception.
     */
    public final void verifyMacChunked(byte keyNo, byte[] appData) throws SamException
    {
        SamLog.debug("Sam", "verifyMac PARAMETERS: num " + keyNo + "data " + ByteUtils2.toHex(appData));
        int cmdLcLength = appData.length;
        final int maxCmdLcLength = 240;
        int currentDataOffSet = 0;
        byte[] data = new byte[maxCmdLcLength];
        SamLog.debug("Sam", "input data length is " + cmdLcLength);
        byte option = 1;
        while (cmdLcLength > maxCmdLcLength)
        {
            System.arraycopy(appData, currentDataOffSet, data, 0, maxCmdLcLength);
            try
            {
                verifyMac(option, keyNo, data);
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
                throw ex;
            }
            cmdLcLength -= maxCmdLcLength;
            currentDataOffSet += maxCmdLcLength;
        }
        byte[] lastData = new byte[cmdLcLength];
        if (cmdLcLength > 0)
        {
            System.arraycopy(appData, currentDataOffSet, lastData, 0, cmdLcLength);
            try
            {
                verifyMac((byte) 0, keyNo, lastData);
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
                throw ex;
            }
            SamLog.debug("Sam", "verifyMac Success");
        }
    }

    /**
     * Sends a MAC generation frame (INS 0x7C) and returns the response body without its status
     * word, or null when bit 0x80 says not to send. Option bits match verifyMac; P2 holds keyNo
     * (with the keep-IV bit when it applies) only in samAvMode 2 and is 0 otherwise. Only a final
     * or single frame gets a trailing Le byte of 0.
     */
    public final byte[] generateMac(byte option, byte keyNo, byte[] appData) throws SamException
    {
        SamLog.debug("Sam", "generateMac chainedFrameOption is " + option + ", num is " + keyNo + ", data is " + ByteUtils2.toHex(appData));
        byte[] mac = null;
        byte[] header = new byte[5];
        if ((option & 0x40) != 0x40)
        {
            header[0] = (byte) 0x80;
            header[1] = (byte) 0x7C;
            if ((option & 0x01) == 0x01)
            {
                header[2] =(byte) 0xAF;
            } else
            {
                header[2] = 0;
            }
            if (samAvMode == 2)
            {
                if ((option & 0x01) != 0x01)
                {
                    if (keepIv)
                    {
                        boolean ok = keepIvEnabled(keepIvKeyNo);
                        header[3] = ok ? (byte) (keyNo | 0xFFFFFF80) : keyNo;
                    }else
                        {
                            header[3] = keyNo;
                    }
                } else
                    {
                    header[3] = keyNo;
                }
            } else
                {
                header[3] = 0;
            }
            header[4] = (byte) appData.length;
        }
        appData = ByteUtils2.concat(header, appData);
        if ((option & 0x80) != 0x80)
        {
            if ((option & 0x01) == 0x01)
            {
                ApduCommand command = new ApduCommand(appData);
                ApduResponse response = new ApduResponse();
                byte[] rsp = transceive(command.getBytes());
                response.parse(rsp);
                // The body is copied before checkResponse, so a failing status still throws
                // instead of returning it.
                mac = Arrays.copyOfRange(rsp, 0, rsp.length - 2);
                checkResponse(response);
            } else
            {
                ApduCommand command = new ApduCommand(ByteUtils2.append(appData, (byte) 0));
                ApduResponse response = new ApduResponse();
                byte[] rsp = transceive(command.getBytes());
                response.parse(rsp);
                mac = Arrays.copyOfRange(rsp, 0, rsp.length - 2);
                checkResponse(response);
            }
        }
        SamLog.debug("Sam", "generateMac success!!");
        return mac;
    }

    /**
     * Splits appData like verifyMacChunked, sending chained frames with key number 0 and only the
     * final frame with keyNo, and returns what that final frame yields. Errors on any frame are
     * logged and swallowed, so the result is null for empty input or a failed final frame.
     */
    public final byte[] generateMacChunked(byte keyNo, byte[] appData) throws SamException
    {
        byte option;
        SamLog.debug("Sam", "generateMac num is " + keyNo + ", data is " + ByteUtils2.toHex(appData));
        byte[] resultData = null;
        int currentDataOffSet = 0;
        int dataChunkLength = appData.length;
        final int maxCmdLenght = 240;
        byte[] chunksOfData = new byte[maxCmdLenght];
        SamLog.debug("Sam", "input data length is " + dataChunkLength);
        while (dataChunkLength > maxCmdLenght)
        {
            System.arraycopy(appData, currentDataOffSet, chunksOfData, 0, maxCmdLenght);
            option = 1;
            try
            {
                // The output of a chained frame is only logged.
                SamLog.debug("Sam", "testchaining, inside while, generated mac is " + ByteUtils2.toHex(generateMac(option, (byte) 0, chunksOfData)));
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
            dataChunkLength -= maxCmdLenght;
            currentDataOffSet += maxCmdLenght;
        }
        // Remainder for the final frame; with an empty input it is zero and no final frame is
        // sent.
        byte[] lastData = new byte[dataChunkLength];
        if (dataChunkLength > 0)
        {
            System.arraycopy(appData, currentDataOffSet, lastData, 0, dataChunkLength);
            option = 0;
            try
            {
                resultData = generateMac(option, keyNo, lastData);
                SamLog.debug("Sam", "testchaining, inside while, generated mac is " + ByteUtils2.toHex(resultData));
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
        }
        SamLog.debug("Sam", "generateMac success!!!");
        return resultData;
    }

    /**
     * Sends one encipher frame (INS 0xED, P2 = offset) with a trailing Le of 0 on every frame and
     * returns the response body; option bits 0x01, 0x40 and 0x80 work as in verifyMac.
     */
    public byte[] encipherData(byte option, byte offset, byte[] appData) throws SamException
    {
        SamLog.debug("Sam", "encipherData PARAMETERS:" + "chainedFrameOption" + option + "offset" + offset + "data " + ByteUtils2.toHex(appData));
        byte[] resultData = null;
        byte[] header = new byte[5];
        if ((option & 0x40) != 0x40)
        {
            header[0] = (byte) 0x80;
            header[1] = (byte) 0xED;
            if ((option & 0x01) == 0x01)
            {
                header[2] = (byte) 0xAF;
            } else
            {
                header[2] = 0;
            }
            header[3] = offset;
            header[4] = (byte) appData.length;
        }
        appData = ByteUtils2.concat(header, appData);
        if ((option & 0x80) != 0x80)
        {
            ApduCommand apdu = new ApduCommand(ByteUtils2.append(appData, (byte) 0));
            ApduResponse apduRes = new ApduResponse();
            byte[] rsp = transceive(apdu.getBytes());
            apduRes.parse(rsp);
            resultData = Arrays.copyOfRange(rsp, 0, rsp.length - 2);
            SamLog.debug("Sam", "output of the encipher is " + ByteUtils2.toHex(resultData));
            checkResponse(apduRes);
        }
        SamLog.debug("Sam", "encipherData Success");
        return resultData;
    }

    /**
     * Enciphers appData in 240-byte chained frames plus a final frame and concatenates the
     * response bodies in order; a frame that throws is logged and adds nothing, so the result is
     * null when the input is empty or every frame failed.
     */
    public byte[] encipherDataChunked(byte offset, byte[] appData) throws SamException
    {
        byte option;
        int cmdLcLength;
        byte[] resultData;
        int currentDataOffSet;
        int appDataLength = appData.length;
        byte[] data = new byte[240];
        SamLog.debug("Sam", "encipherData PARAMETERS:  offset " + offset + " data " + ByteUtils2.toHex(appData));
        cmdLcLength = appDataLength;
        resultData = null;
        currentDataOffSet = 0;
        SamLog.debug("Sam", "input data length is " + appDataLength);
        byte[] output;
        byte[] finalData;
        while (cmdLcLength > 240)
        {
            // The same 240-byte buffer is refilled for each chained frame.
            System.arraycopy(appData, currentDataOffSet, data, 0, 240);
            option = 1;
            try
            {
                output = encipherData(option, offset, data);
                SamLog.debug("Sam", "testChainingFeature, result, ChainingVerifyMacCommand, inside while, is " + ByteUtils2.toHex(output));
                finalData = output;
                if (resultData != null)
                {
                    finalData = ByteUtils2.concat(resultData, output);
                }
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
                finalData = resultData;
            }
            cmdLcLength -= 240;
            currentDataOffSet += 240;
            resultData = finalData;
        }
        byte[] lastData = new byte[cmdLcLength];
        finalData = resultData;
        if (cmdLcLength > 0)
        {
            System.arraycopy(appData, currentDataOffSet, lastData, 0, cmdLcLength);
            option = 0;
            try
            {
                output = encipherData(option, offset, lastData);
                SamLog.debug("Sam", "testChainingFeature, result, ChainingVerifyMacCommand, out of while, is " + ByteUtils2.toHex(output));
                if (resultData != null)
                {
                    finalData = ByteUtils2.concat(resultData, output);
                } else
                {
                    finalData = output;
                }
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
                finalData = resultData;
            }
        }
        SamLog.debug("Sam", "encipherData Success");
        return finalData;
    }

    /**
     * Sends one decipher frame (INS 0xDD, P2 0) with Le 0 and returns the response body. With
     * option bit 0x04, recAppData (the 3-byte total length of the encrypted input) sits between
     * header and data and Lc grows by 3, so a 240-byte chunk gives Lc 243.
     */
    public byte[] decipherData(byte option, byte[] appData, byte[] recAppData) throws SamException
    {
        SamLog.debug("Sam", "decipherData PARAMETERS:chainedFrameOption" + option + "data " + ByteUtils2.toHex(appData) + "lenEncInputData" + ByteUtils2.toHex(recAppData));
        byte[] resultData = null;
        byte[] appendData = null;
        byte[] header = new byte[5];
        if ((option & 0x40) != 0x40)
        {
            header[0] = (byte) 0x80;
            header[1] = (byte) 0xDD;
            if ((option & 0x01) == 0x01)
            {
                header[2] = (byte) 0xAF;
            } else
            {
                header[2] = 0;
            }
            header[3] = 0;
            if ((option & 0x04) == 0x04)
            {
                header[4] = (byte) (appData.length + 3);
            } else
            {
                header[4] = (byte) appData.length;
            }
            if ((option & 0x04) == 0x04)
            {
                appendData = ByteUtils2.concat(header, recAppData);
                SamLog.debug("Sam", "1. appendData is " + ByteUtils2.toHex(appendData));
            } else
            {
                appendData = header;
            }
        }
        appData = ByteUtils2.concat(appendData, appData);
        SamLog.debug("Sam", "2. appendData is " + ByteUtils2.toHex(appData));
        if ((option & 0x80) != 0x80)
        {
            ApduCommand command = new ApduCommand(ByteUtils2.append(appData, (byte) 0));
            ApduResponse response = new ApduResponse();
            byte[] rsp = transceive(command.getBytes());
            response.parse(rsp);
            resultData = Arrays.copyOfRange(rsp, 0, rsp.length - 2);
            checkResponse(response);
        }
        SamLog.debug("Sam", "decipherData Success");
        return resultData;
    }

    /**
     * Deciphers appData in 240-byte frames and sends the total length wLenEncInputData only with
     * the first frame: option 0x05 for a first chained frame, 0x01 for later chained frames, 0x04
     * when the whole input fits one frame, and 0x00 for a final continuation frame. Bodies are
     * concatenated in order, and failing frames are logged and skipped.
     */
    public byte[] decipherDataChunked(byte[] appData, int wLenEncInputData) throws SamException
    {
        SamLog.debug("Sam", "decipherData data is " + ByteUtils2.toHex(appData));
        int currentDataOffSet = 0;
        int dataChunkLength = appData.length;
        byte[] resultData = null;
        // Three bytes from wLenEncInputData; the same array is passed with every frame but
        // decipherData uses it only when option bit 0x04 is set.
        byte[] recAppendData = ByteUtils2.intToBytes(wLenEncInputData, 3);
        byte isfirst = 1;
        byte[] data;
        final int maxDataChunkLength = 240;
        while (dataChunkLength > maxDataChunkLength)
        {
            byte[] tmp = new byte[maxDataChunkLength];
            System.arraycopy(appData, currentDataOffSet, tmp, 0, maxDataChunkLength);
            try
            {
                if (isfirst == 1)
                {
                    data = decipherData((byte) 0x05, tmp, recAppendData);
                    isfirst = 0;
                } else
                {
                    data = decipherData((byte) 1, tmp, recAppendData);
                }
                SamLog.debug("Sam", "testChainingFeature, result, ChainingVerifyMacCommand, inside while, is " + ByteUtils2.toHex(data));
                if (resultData != null)
                {
                    resultData = ByteUtils2.concat(resultData, data);
                } else
                {
                    resultData = data;
                }
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
            dataChunkLength -= maxDataChunkLength;
            currentDataOffSet += maxDataChunkLength;
        }
        byte[] lastData = new byte[dataChunkLength];
        if (dataChunkLength > 0)
        {
            System.arraycopy(appData, currentDataOffSet, lastData, 0, dataChunkLength);
            try
            {
                if (isfirst == 1)
                {
                    data = decipherData((byte) 0x04, lastData, recAppendData);
                } else
                {
                    data = decipherData((byte) 0, lastData, recAppendData);
                }
                SamLog.debug("Sam", "testChainingFeature, result, ChainingVerifyMacCommand, out of while, is " + ByteUtils2.toHex(data));
                if (resultData != null)
                {
                    resultData = ByteUtils2.concat(resultData, data);
                } else
                {
                    resultData = data;
                }
            } catch (SamException ex)
            {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
        }
        SamLog.debug("Sam", "decipherData Success");
        return resultData;
    }

    /**
     * Reads key entry keyNo (0 to 127) and returns the response body without its status word; a
     * body shorter than 12 bytes throws. Callers read trailing bytes of this body: keepIvEnabled
     * the last two or the two before the last, getCmdProtection the fifth from the end,
     * changeKeyEntry the last.
     */
    public byte[] getKeyEntry(int keyNo) throws IOException, SamException
    {
        SamLog.debug("Sam", "getKeyEntry PARAMETERS:keyNo" + keyNo);
        if ((keyNo > 127) | (keyNo < 0))
        {
            throw new IOException("getKeyEntry - keyNo has to be between 0 and 127.");
        }
        ApduCommand apdu = new ApduCommand((byte) 0x64, (byte)keyNo);
        ApduResponse apduRes = new ApduResponse();
        byte[] rsp = transceive(apdu.getBytes());
        apduRes.parse(rsp);
        byte[] resultData = Arrays.copyOfRange(rsp, 0, rsp.length - 2);
        checkResponse(apduRes);
        if (resultData.length < 12)
        {
            throw new SamException("SAM response is less then 13byte", 3);
        }
        SamLog.debug("Sam", "getKeyEntry Success");
        return resultData;
    }

    /**
     * Usage 1 gives the key length for keyType (8, 16, 24 or 32), usage 2 the cipher block length
     * (8 for DES types, 16 for AES types), usage 3 the cmdLength field cut to a byte, and any
     * other usage or key type 0.
     */
    private byte getKeyLength(byte keyUsage) {
        switch (keyUsage) {
            case 1:
                switch (keyType) {
                    case KEYSTORE_KEY_TYPE_DES:
                        return 8;

                    case KEYSTORE_KEY_TYPE_2K3DES:
                    case KEYSTORE_KEY_TYPE_AES128:
                        return 16;

                    case KEYSTORE_KEY_TYPE_3K3DES:
                    case KEYSTORE_KEY_TYPE_AES192:
                        return 24;

                    case KEYSTORE_KEY_TYPE_AES256:
                        return 32;

                    default:
                        return 0;
                }
            case 2:
                switch (keyType) {
                    case KEYSTORE_KEY_TYPE_DES:
                    case KEYSTORE_KEY_TYPE_2K3DES:
                    case KEYSTORE_KEY_TYPE_3K3DES:
                        return 8;

                    case KEYSTORE_KEY_TYPE_AES128:
                    case KEYSTORE_KEY_TYPE_AES192:
                    case KEYSTORE_KEY_TYPE_AES256:
                        return 16;

                    default:
                        return 0;
                }
            case 3:
                return (byte) cmdLength;

            default:
                return 0;
        }
    }

    // returns {key length, IV length, block length, CRC length}
    static int[] getKeyParams(KeyType keyType, int usage) {
        // Defaults are an 8-byte block, 4-byte CRC and 16-byte IV. DES gives {16, 8, 8, 2}; 2K3DES
        // {16, 8, 8, 2} for usage 0 or 1 and {16, 8, 8, 4} otherwise; 3K3DES {24, 16, 8, 4};
        // AES128 {16, 16, 16, 4}; AES192 {24, 16, 16, 4}; any other type returns null.
        int blockLen = 8;
        int crcLen = 4;
        int iv = 16;
        int[] result = new int[4];
        int key;
        switch (keyType) {
            case KEYSTORE_KEY_TYPE_DES:
                crcLen = 2;
                key = 16;
                iv = 8;
                break;

            case KEYSTORE_KEY_TYPE_2K3DES:
                key = 16;
                iv = 8;
                if (usage == 0 || usage == 1) {
                    crcLen = 2;
                }
                break;

            case KEYSTORE_KEY_TYPE_3K3DES:
                key = 24;
                break;

            case KEYSTORE_KEY_TYPE_AES128:
                blockLen = 16;
                key = 16;
                break;

            case KEYSTORE_KEY_TYPE_AES192:
                key = 24;
                blockLen = 16;
                break;
            default:
                return null;
        }

        result[0] = key;
        result[1] = iv;
        result[2] = blockLen;
        result[3] = crcLen;
        return result;
    }

    /**
     * Builds the CMAC input for a samAvMode 2 command frame and, on the last frame, appends the
     * truncated MAC, for which Lc is raised by 8. The first frame's input starts with CLA, INS,
     * the big-endian counter, P1 and P2 (0 instead of 0xAF while chaining), and Lc + 8 on a last
     * frame, followed by body bytes. Non-final frames store the input in pendingCommandData and
     * return the frame unchanged; later frames prepend that stored input, so the MAC covers the
     * whole chain.
     */
    protected byte[] appendMac(byte[] dataArr, byte isfirst, byte last) {
        int dataLength = dataArr.length;
        SamLog.debug("Sam", "appendMac PARAM : " + dataLength);
        SamLog.debug("Sam", "appendMAcing: firstCmd" + isfirst);
        SamLog.debug("Sam", "appendMAcing: lastCmd" + last);
        byte[] mTmp = new byte[16];
        byte[] resultAdData;
        byte[] buffer;
        byte[] extractedArr = ApduPadding.parseHeader(dataArr);
        int lcLength = ApduPadding.toInt(new byte[]{extractedArr[0]});
        byte mLcPresent = extractedArr[1];
        byte mLePresent = extractedArr[2];
        SamLog.debug("Sam", "appendMAcing: mLcLength " + lcLength);
        SamLog.debug("Sam", "appendMAcing: mLcPresent " + mLcPresent);
        SamLog.debug("Sam", "appendMAcing: mLePresent " + mLePresent);
        // Read before any change; used as Le only when parseHeader reports Le present.
        byte mLe = dataArr[dataLength - 1];
        if (isfirst == 1) {
            // The MAC IV is 16 zero bytes in both branches.
            iv = new byte[16];
            Arrays.fill(iv, (byte) 0);
            mTmp[0] = dataArr[0];
            mTmp[1] = dataArr[1];
            mTmp[2] = (byte) (cmdCounter >> 24);
            mTmp[3] = (byte) (cmdCounter >> 16);
            mTmp[4] = (byte) (cmdCounter >> 8);
            mTmp[5] = (byte) cmdCounter;
            SamLog.debug("Sam", "mTmpBuf " + ByteUtils2.toHex(mTmp));
            int pFirst = ApduPadding.toInt(new byte[]{dataArr[2]});
            int pLast = ApduPadding.toInt(new byte[]{dataArr[3]});
            if (last == 0 && pFirst == 175) {
                mTmp[6] = 0;
            } else {
                mTmp[6] = dataArr[2];
            }
            if (last == 0 && pLast == 175) {
                mTmp[7] = 0;
            } else {
                mTmp[7] = dataArr[3];
            }
            int offset;
            // Last frame: a header-only frame first gets an Lc byte, and Lc grows by 8 for the
            // MAC, so Lc 16 becomes 24; when the fifth byte was Le with no Lc, Le moves into the
            // MAC input at position 9 and the byte becomes the new Lc.
            if (last == 1) {
                offset = 9;
                mTmp[8] = (byte) (lcLength + 8);
                if (dataArr.length <= 4) {
                    dataArr = ByteUtils2.append(dataArr, (byte) 0);
                }
                lcLength += 8;
                dataArr[4] = (byte) lcLength;
                if ((mLcPresent == 0) && (mLePresent != 0)) {
                    offset = 10;
                    mTmp[9] = mLe;
                }
            } else {
                offset = 9;
                mTmp[8] = 0;
            }
            SamLog.debug("Sam", "mHelper : " + (16 - offset));
            // Add the body: none without Lc, everything after the header with Lc alone, and
            // everything except the trailing Le when both are present.
            if (mLcPresent == 0) {
                buffer = ByteUtils2.concat(new byte[][]{ByteUtils2.subArray(mTmp, 0, offset)});
            } else if (mLePresent == 0) {
                byte[] recAppendData = ByteUtils2.subArray(mTmp, 0, offset);
                dataLength -= 5;
                buffer = ByteUtils2.concat(recAppendData, ByteUtils2.subArray(dataArr, 5, dataLength));
            } else {
                byte[] recAppendData = ByteUtils2.subArray(mTmp, 0, offset);
                dataLength -= 5;
                buffer = ByteUtils2.concat(recAppendData, ByteUtils2.subArray(dataArr, 5, dataLength - 1));
            }
            SamLog.debug("Sam", "appendMAcing: buffer " + ByteUtils2.toHex(buffer) + "Length " + buffer.length);
            resultAdData = dataArr;
        } else {
            iv = new byte[16];
            Arrays.fill(iv, (byte) 0);
            if (last == 1) {
                dataArr[4] = (byte) (ApduPadding.toInt(new byte[]{pendingCommandData[4]}) + lcLength + 8);
            }
            SamLog.debug("Sam", "pendingCommandData: " + ByteUtils2.toHex(pendingCommandData) + "Length " + pendingCommandData.length);
            dataLength -= 5;
            buffer = ByteUtils2.concat(pendingCommandData, ByteUtils2.subArray(dataArr, 5, dataLength - 1));
            resultAdData = dataArr;
        }
        // With both Lc and Le the Le byte is MACed after the body.
        if (last == 1) {
            if ((mLcPresent != 0) && (mLePresent != 0)) {
                SamLog.debug("Sam", "lastCmd 3 ");
                buffer = ByteUtils2.concat(buffer, new byte[]{mLe});
            }
            try {
                SamLog.debug("Sam", "buffer: " + ByteUtils2.toHex(buffer));
                // cmacKey is put into sessionKey for this one CMAC call and the session key
                // restored right after, because generateCmacAes reads only sessionKey.
                byte[] mKeySession = sessionKey;
                sessionKey = cmacKey;
                lastMac = generateCmacAes(buffer);
                sessionKey = mKeySession;
                lastMac = ByteUtils2.truncateMac(lastMac);
                SamLog.debug("Sam", "Mac Calculated : " + ByteUtils2.toHex(lastMac));
            } catch (GeneralSecurityException ex) {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
            // The MAC goes after the body and before Le when Le is present.
            if ((mLcPresent == 1) && (mLePresent == 1)) {
                resultAdData = ByteUtils2.subArray(resultAdData, 0, resultAdData.length - 1);
                resultAdData = ByteUtils2.concat(resultAdData, lastMac);
                resultAdData = ByteUtils2.append(resultAdData, mLe);
            }
            else if (mLcPresent == 1) {
                resultAdData = ByteUtils2.concat(resultAdData, lastMac);
            }
            else if (mLePresent == 1) {
                resultAdData = ByteUtils2.concat(resultAdData, lastMac);
                resultAdData = ByteUtils2.append(resultAdData, mLe);
            } else {
                resultAdData = ByteUtils2.concat(resultAdData, lastMac);
            }
        } else {
            pendingCommandData = buffer;
        }
        return resultAdData;
    }

    /**
     * Checks the MAC on a samAvMode 2 response. A first frame's input is SW1, SW2 (0 instead of AF
     * while chaining) and the counter, followed by the body; on a last frame the 8 MAC bytes and
     * the status word are left out. Non-final frames store the input in prevCmdData and return the
     * response unchanged, and later frames prepend it. On the last frame the truncated CMAC under
     * cmacKey must equal the bytes before the status word: a match returns body plus status
     * without the MAC, a mismatch returns null.
     */
    private byte[] verifyRespMac(byte[] dataArr, byte first, byte last) {
        int dataLength = dataArr.length;
        byte[] mCalc = new byte[16];
        byte[] mRecBuf;
        if (first == 1) {
            mCalc[0] = dataArr[dataLength - 2];
            int nSw1 = dataArr[dataLength - 2] & 0xFF;
            int nSw2 = dataArr[dataLength - 1] & 0xFF;
            if (nSw1 == 0x90 && nSw2 == 0xAF) {
                mCalc[1] = 0;
            } else {
                SamLog.debug("Sam", "Else");
                mCalc[1] = dataArr[dataLength - 1];
            }
            mCalc[2] = (byte) (cmdCounter >> 24);
            mCalc[3] = (byte) (cmdCounter >> 16);
            mCalc[4] = (byte) (cmdCounter >> 8);
            mCalc[5] = (byte) cmdCounter;
            if (last == 1) {
                byte[] temp = ByteUtils2.subArray(mCalc, 0, 6);
                mRecBuf = ByteUtils2.concat(temp, ByteUtils2.subArray(dataArr, 0, dataLength - 2 - 8));
            } else {
                byte[] temp = ByteUtils2.subArray(mCalc, 0, 6);
                mRecBuf = ByteUtils2.concat(temp, ByteUtils2.subArray(dataArr, 0, dataLength - 2));
            }
        } else {
            mRecBuf = ByteUtils2.concat(prevCmdData, ByteUtils2.subArray(dataArr, 0, dataLength - 8 - 2));
            iv = new byte[16];
            Arrays.fill(iv, (byte) 0);
        }
        if (last == 1) {
            try {
                SamLog.debug("Sam", "buffer: " + ByteUtils2.toHex(mRecBuf));
                SamLog.debug("Sam", "buffer: " + mRecBuf.length);
                byte[] mKeySession = sessionKey;
                sessionKey = cmacKey;
                pendingRespMac = generateCmacAes(mRecBuf);
                sessionKey = mKeySession;
            } catch (GeneralSecurityException ex) {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
            pendingRespMac = ByteUtils2.truncateMac(pendingRespMac);
            SamLog.debug("Sam", "mPendingRespMac: " + ByteUtils2.toHex(pendingRespMac));
            int macLength = pendingRespMac.length;
            // Compares the macLength bytes that end right before the status word.
            if (!Arrays.equals(pendingRespMac, ByteUtils2.subArray(dataArr, dataLength - macLength - 2, macLength))) {
                SamLog.debug("Sam", "Not equal ");
                dataArr = null;
            } else {
                byte[] mStatSW = ByteUtils2.subArray(dataArr, dataLength - 2, 2);
                dataArr = ByteUtils2.concat(ByteUtils2.subArray(dataArr, 0, dataLength - macLength - 2), mStatSW);
            }
        } else {
            prevCmdData = mRecBuf;
        }
        return dataArr;
    }

    /**
     * Returns the {MAC, encrypt} flags for samAvMode 1 from INS (cmd), P1 (num), P2 (cryptoReq)
     * and the direction. Commands 0xC1 and 0xCC are always encrypted and first read key entry P1
     * to set legacyMode; responses are encrypted only for 0xC5 with P2 1. MACs are used only when
     * keyType is valid and extSetFlag is 1, with per-instruction exceptions.
     */
    private byte[] getCmdProtection(byte cmd, byte num, byte cryptoReq, boolean isResponse) {

        SamLog.debug("Sam", "samAv1GetCmdProtection: " + cmd + "P1: " + num + "P2: " + cryptoReq + "isResponse: " + isResponse);
        byte[] dataProtection = new byte[2];
        int option1, option2;
        if (!isResponse) {
            switch (cmd) {
                case (byte) 0xC1:
                case (byte) 0xCC:
                    try {
                        // Nested exchange through transceive; a failed read is logged and leaves
                        // legacyMode as it was.
                        byte[] bRespData = getKeyEntry(num);
                        SamLog.debug("Sam", "key entry is " + ByteUtils2.toHex(bRespData));
                        byte keyUsage = bRespData[bRespData.length - 5];
                        if (samAvMode == 1 && keyUsage == (byte) 0xFE)
                            legacyMode = 1;
                        else {
                            legacyMode = 0;
                        }
                    } catch (IOException e) {
                        SamLog.error("Sam", e.getMessage(), e);
                    } catch (SamException ex) {
                        SamLog.error("Sam", ex.getMessage(), ex);
                    }
                    option1 = 1;
                    break;
                default:
                    option1 = 0;
                    break;
            }
        } else {
            if (cmd == (byte) 0xC5 && cryptoReq == 1)
                option1 = 1;
            else
                option1 = 0;
        }
        // MAC rules: 0x82, 0x84, 0x88, 0xA4 and 0x10 never; 0xC1 and 0xCC only on the response;
        // 0xC5 not on a response with P2 1; 0xCA not on a response under authMode 2; 0xD5 not on a
        // response with P1 1; all other instructions both ways.
        if ((keyType != KeyType.KEYSTORE_KEY_TYPE_INVALID) && extSetFlag == 1) {
            switch (cmd) {
                case (byte) 0x82:
                case (byte) 0x84:
                case (byte) 0x88:
                case (byte) 0xA4:
                case 0x10:
                    option2 = 0;
                    break;
                case (byte) 0xC1:
                case (byte) 0xCC:
                    if (isResponse)
                        option2 = 1;
                    else {
                        option2 = 0;
                    }
                    break;
                case (byte) 0xC5:
                    if (cryptoReq == 1 && isResponse)
                        option2 = 0;
                    else
                        option2 = 1;
                    break;
                case (byte) 0xCA:
                    if (authMode == 2 && isResponse)
                        option2 = 0;
                    else
                        option2 = 1;
                    break;
                case (byte) 0xD5:
                    if (num == 1 && isResponse)
                        option2 = 0;
                    else
                        option2 = 1;
                    break;
                default:
                    option2 = 1;
            }
        } else {
            option2 = 0;
        }

        dataProtection[0] = (byte) option2; // MAC
        dataProtection[1] = (byte) option1; // encryption

        return dataProtection;

    }

    /**
     * Protects a samAvMode 1 command: appends a CRC, pads body plus CRC with zeros to the block
     * length, sets Lc to the padded length, and encrypts everything after the header under
     * sessionKey with a zero IV. With an 8-byte block and 4-byte CRC, a 10-byte body gives 14,
     * padded by 2 to 16, so Lc is 16. In legacyMode the block is 8, the CRC 2 bytes, and the
     * encryption step is skipped.
     */
    private byte[] encryptAv1Frame(byte[] dataArr) {

        byte[] finalData = null;
        int dataLength = dataArr.length;
        cmdLength = getKeyLength((byte) 3);
        int paddingLength = 0;
        int keyBlockLen = 0;
        int crcLength = 0;

        if (legacyMode == 1) {
            keyBlockLen = 8;
            crcLength = 2;
        } else {
            int keyParams[] = getKeyParams(keyType, 0);
            keyBlockLen = keyParams[2];
            crcLength = keyParams[3];
        }
        // Zero IV, one block long, for this frame's encryption.
        iv = new byte[keyBlockLen];
        Arrays.fill(iv, (byte) 0);
        SamLog.debug("Sam", "samAV1Encrypt block length =" + keyBlockLen + " and crclength is " + crcLength);

        paddingLength = (dataLength- 5 + crcLength) % keyBlockLen;
        SamLog.debug("Sam", "samAV1Encrypt padding length before " + paddingLength);

        if (paddingLength > 0) {
            paddingLength = keyBlockLen - paddingLength;
        }
        SamLog.debug("Sam", "samAV1Encrypt padding length after " + paddingLength);

        // Lc is set before the CRC so that, when extSetFlag is 1 and the CRC covers the whole
        // APDU, the final length is included.
        dataArr[4] = (byte) (dataLength - 5 + crcLength + paddingLength);
        SamLog.debug("Sam", "samAV1Encrypt data =" + ByteUtils2.toHex(dataArr) + " and length is " + dataArr.length);

        byte[] crcInput = null;
        if (extSetFlag == 1) {
            crcInput = dataArr;
        } else {
            crcInput = ByteUtils2.subArray(dataArr, 5, dataArr.length - 5);
        }
        SamLog.debug("Sam", "crcInput: " + ByteUtils2.toHex(crcInput) + "Length: " + crcInput.length);

        byte[] buffer = null;
        // CRC bytes are appended least significant first.
        if (crcLength == 2) {
            int crc16 = ByteUtils2.crc16(crcInput);
            buffer = ByteUtils2.append(dataArr, (byte) crc16);
            buffer = ByteUtils2.append(buffer, (byte) (crc16 >> 8));
            dataArr = buffer;
        } else {
            int crc32 = ByteUtils2.crc32(crcInput);
            buffer = ByteUtils2.append(dataArr, (byte) crc32);
            buffer = ByteUtils2.append(buffer, (byte) (crc32 >> 8));
            buffer = ByteUtils2.append(buffer, (byte) (crc32 >> 16));
            buffer = ByteUtils2.append(buffer, (byte) (crc32 >> 24));
            dataArr = buffer;
        }
        SamLog.debug("Sam", "samAV1Encrypt appdata, after crc =" + ByteUtils2.toHex(dataArr) + " and length is " + dataArr.length + "Option: " + 0);

        finalData = ByteUtils2.appendZeros(dataArr, paddingLength);
        if (legacyMode != 1) {
            try {
                finalData = ByteUtils2.subArray(finalData, 5, finalData.length - 5);
                SamLog.debug("Sam", "original: " + ByteUtils2.toHex(finalData));
                SamLog.debug("Sam", "original Length: "+ finalData.length);
                finalData = encryptData(finalData);
            } catch (SamException ex) {
                SamLog.error("Sam", ex.getMessage(), ex);
            }
        }
        SamLog.debug("Sam", "after encryption :" + ByteUtils2.toHex(finalData));
        finalData = ByteUtils2.concat(ByteUtils2.subArray(dataArr, 0, 5), finalData);
        return finalData;

    }

    /**
     * Decrypts a samAvMode 1 response with the current IV and checks the CRC stored right after
     * its first six bytes: two bytes for a 2-byte CRC type, four otherwise, each least significant
     * first, computed over those six bytes. A decryption failure or CRC mismatch returns null;
     * otherwise the decrypted data is returned whole, CRC included.
     */
    private byte[] decryptAv1Response(byte[] dataArr) {
        byte[] finalData = null;
        cmdLength = getKeyLength((byte) 3);
        int keyParams[] = getKeyParams(keyType, 0);
        int crcLength = keyParams[3];
        SamLog.debug("Sam", "Option1");
        int crc32;
        int crc16;
        byte[] buffer = null;
        try {
            finalData = decryptData(dataArr);
        } catch (SamException ex) {
            SamLog.error("Sam", ex.getMessage(), ex);
        } catch (GeneralSecurityException e) {
            SamLog.error("Sam", e.getMessage(), e);
        }
        if (finalData == null) {
            return null;
        }
        if (crcLength == 2) {
            crc16 = (finalData[6] & 0xFF) | ((finalData[7] & 0xFF) << 8);
            crc32 = 0;
        } else {
            crc32 = (finalData[6] & 0xFF) | ((finalData[7] & 0xFF) << 8) | ((finalData[8] & 0xFF) << 16) | ((finalData[9] & 0xFF) << 24);
            crc16 = 0;
        }
        buffer = new byte[6];
        if (crcLength == 2) {
            System.arraycopy(finalData, 0, buffer, 0, buffer.length);
            if (ByteUtils2.crc16(buffer) != crc16) {
                finalData = null;
            }
        } else {
            System.arraycopy(finalData, 0, buffer, 0, buffer.length);
            if (ByteUtils2.crc32(buffer) != crc32) {
                finalData = null;
            }
        }
        return finalData;
    }

    /**
     * Appends the truncated CMAC of the body (everything after the 5-byte header) under sessionKey
     * and the current IV.
     */
    private byte[] appendAv1Mac(byte[] dataArr) {

        byte[] mac = null;
        try {
            mac = ByteUtils2.subArray(dataArr, 5, dataArr.length - 5);
            mac = generateCmacAes(mac);
            mac = ByteUtils2.truncateMac(mac);
            dataArr = ByteUtils2.concat(dataArr, mac);
        } catch (GeneralSecurityException e) {
            SamLog.error("Sam", e.getMessage(), e);
        }
        return dataArr;
    }

    /**
     * Reads key entry keyNo and tests bit 0x04 of the first of two bytes: in samAvMode 2 the two
     * before the last byte, in samAvMode 1 the last two. Adding the shifted second byte cannot
     * change the low eight bits, so only that first byte decides. A failed read counts as
     * disabled.
     */
    private boolean keepIvEnabled(int keyNo) {
        byte[] response = null;
        SamLog.debug("Sam", "getKeepIvStatus PARAMETERS: keyNo " + keyNo);
        try {
            response = getKeyEntry(keyNo);
        } catch (SamException ex) {
            SamLog.error("Sam", ex.getMessage(), ex);
            return false;
        } catch (IOException e) {
            SamLog.error("Sam", e.getMessage(), e);
            return false;
        }
        byte[] keepIvData = null;
        if (samAvMode == 2) {
            keepIvData = Arrays.copyOfRange(response, response.length - 3, response.length - 1);
        }
        if (samAvMode == 1) {
            keepIvData = Arrays.copyOfRange(response, response.length - 2, response.length);
        }
        int dataToBeAnd = (keepIvData[1] << 8) + keepIvData[0];
        int keepIv = dataToBeAnd & 0x04;
        return keepIv != 0;
    }

    /**
     * Builds a 16-byte block and encrypts it under a zero IV: four bytes of 1 for commands (sen 1)
     * or 2 for responses, then the big-endian counter three times. For counter 0x0102 the command
     * block is 01 01 01 01 00 00 01 02 00 00 01 02 00 00 01 02. The iv field is left as 16 zero
     * bytes, so callers set iv before the next encryption.
     */
    private byte[] buildIv(int sen) throws SamException {
        byte[] buffer = new byte[16];
        byte[] encIv = null;
        this.iv = new byte[16];
        Arrays.fill(this.iv, (byte) 0);
        if (sen == 1) {
            for (int i = 0; i < 4; i++) {
                buffer[i] = 1;
            }
            for (int i = 1; i < 4; i++) {
                buffer[i * 4] = (byte) (cmdCounter >> 24);
                buffer[i * 4 + 1] = (byte) (cmdCounter >> 16);
                buffer[i * 4 + 2] = (byte) (cmdCounter >> 8);
                buffer[i * 4 + 3] = (byte) cmdCounter;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                buffer[i] = 2;
            }
            for (int i = 1; i < 4; i++) {
                buffer[i * 4] = (byte) (cmdCounter >> 24);
                buffer[i * 4 + 1] = (byte) (cmdCounter >> 16);
                buffer[i * 4 + 2] = (byte) (cmdCounter >> 8);
                buffer[i * 4 + 3] = (byte) cmdCounter;
            }
        }
        SamLog.debug("Sam", "Before encrypt IV " + ByteUtils2.toHex(buffer));
        encIv = encryptData(buffer);
        SamLog.debug("Sam", "After encrypt IV" + ByteUtils2.toHex(encIv));
        return encIv;
    }

    /**
     * Checks the 8-byte MAC just before the status word in a samAvMode 1 response of at least 10
     * bytes. The CMAC is computed over the bytes before the MAC with sessionKey and the current
     * IV; then the IV becomes zeros of block length when getKeyLength(3) is 0, or the computed MAC
     * when its length equals the block length. A mismatch throws; a match returns body plus status
     * without the MAC, and shorter responses come back unchanged.
     */
    private byte[] checkAv1Mac(byte[] dataArr) throws SamException {
        byte[] finalData = dataArr;
        int dataLength = dataArr.length;
        byte mRecMac[] = new byte[8];
        byte mCalcMac[] = new byte[16];
        byte bCalcMacLen = 0, bKeyLenC = 0;
        bKeyLenC = getKeyLength((byte) 2);
        bCalcMacLen = getKeyLength((byte) 3);

        if (dataLength >= 10) {
            // Get received mac
            System.arraycopy(dataArr, dataLength - 10, mRecMac, 0, 8);
            dataLength -= 8;

            try {
                mCalcMac=generateCmacAes(Arrays.copyOfRange(dataArr, 0, dataLength - 2));
            } catch (GeneralSecurityException e) {
                SamLog.error("Sam", e.getMessage(), e);
            }
            SamLog.debug("Sam", "bCalcMacLen " + mCalcMac.length);
            if (bCalcMacLen == 0) {
                this.iv = new byte[bKeyLenC];
            } else {
                if (mCalcMac.length == bKeyLenC)
                {
                    System.arraycopy(mCalcMac, 0, iv, 0, bKeyLenC);
                }
            }
            Boolean value = Arrays.equals(Arrays.copyOfRange(mRecMac, 0, 8), Arrays.copyOfRange(mCalcMac, 0, 8));
            if (!value) {
                throw new SamException("Crypto error", 2);
            }
        }

        SamLog.debug("Sam", "pLengthOut " + dataLength);
        SamLog.debug("Sam", "bRecMac " + ByteUtils2.toHex(mRecMac));
        if (dataArr.length >= 10) {
            finalData = ByteUtils2.concat(Arrays.copyOfRange(dataArr, 0, dataLength - 2), Arrays.copyOfRange(dataArr, dataArr.length - 2, dataArr.length));
        }
        return finalData;
    }

    /**
     * Value key for the status table: two keys are equal when both status bytes match, and the
     * hash is SW1 shifted left by 8 (sign-extended, which only sets high bits) ORed with SW2, so
     * equal keys hash alike.
     */
    static final class StatusKey
    {

        private byte sw1;
        private byte sw2;

        @Override
        public final boolean equals(Object obj) {
            boolean status = false;
            if (obj != null)
            {
                StatusKey statusKey = (StatusKey) obj;
                status = sw1 == statusKey.sw1 & sw2 == statusKey.sw2;
            }
            return status;
        }

        @Override
        public final int hashCode() {
            return sw1 << 8 | sw2 & 0xFF;
        }

        public StatusKey(byte sw1, byte sw2)
        {
            this.sw1 = sw1;
            this.sw2 = sw2;
        }

    }
}
