/*
 * Keeps one AES key under a fixed alias in the platform key store and uses it to encrypt and
 * decrypt byte arrays in CBC mode with PKCS7 padding. Building through Builder first prepares the
 * key generator, then loads the store and creates the key if it is absent, so the generator must
 * exist before createKey runs. encrypt saves each fresh IV, Base64-encoded, through the
 * preferences worker under a caller-supplied key, and decrypt reads that entry back, so both calls
 * must use the same prefKey. Helpers turn TextView text and char arrays into UTF-8 bytes and back,
 * wiping the buffers they used.
 */
package ru.priridex.cesar.home.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreManager {
    public static final String TAG = "KeyStoreManager";
    public static final String KEY_ALIAS = "ru.priridex.cesarcar";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Used only to build the legacy key spec on releases below API 23.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private SharedPrefsWorker preferencesService;
    /**
     * Stays null if the provider lookup fails, and createKey then generates nothing.
     */
    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    /**
     * Created lazily by getCipherInstance and reused afterwards; getCipher returns null until that
     * has happened.
     */
    private Cipher cipher;

    /**
     * Builds the generation spec for KEY_ALIAS. On API 23+ the key allows only encrypt and decrypt
     * with CBC and PKCS7, so the transformation in getCipherInstance has to match these settings.
     */
    private static AlgorithmParameterSpec createKeyPairGeneratorSpec(Context context, boolean inValidated) {
        AlgorithmParameterSpec algorithmParameterSpec;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The biometric-invalidation flag exists only from API 24, so below that the argument
            // has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(inValidated);
            }
            algorithmParameterSpec = builder.build();
        } else {
            // Older releases get the legacy spec, with a subject built from the alias and a
            // validity window running from now until 100 years later.
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance(); // this can be changed on how long the key should be valid
            endDate.add(Calendar.YEAR, 100);
            algorithmParameterSpec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(KEY_ALIAS)
                    .setSubject(new X500Principal(String.format("CN=%s", KEY_ALIAS)))
                    .setSerialNumber(BigInteger.valueOf(1000000))
                    .setStartDate(startDate.getTime())
                    .setEndDate(endDate.getTime())
                    .build();
        }
        return algorithmParameterSpec;

    }

    /**
     * If the provider is not available, the error is logged and keyGenerator stays null.
     */
    private void prepareKeyGenerator() {
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    ANDROID_KEY_STORE);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            Log.e(TAG, String.format("Failed to get an instance of KeyGenerator: %s", e.fillInStackTrace()));
        }
    }

    /**
     * Loading with a null parameter opens the platform store. The key is then ensured with
     * biometric invalidation requested, and every later key operation relies on keyStore having
     * been set here.
     */
    private void prepareKeyStore() {
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            createKey(true);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            String.format("Failed to get an instance of KeyStore: %s", e.fillInStackTrace());
        }
    }

    /**
     * Generates only when the alias is absent, so repeat calls never replace a key, and
     * inValidated matters only for the first generation; an existing key keeps its original
     * settings.
     */
    public void createKey(boolean inValidated) {
        try {
            boolean isKey = keyStore.containsAlias(KEY_ALIAS);
            if (!isKey && keyGenerator != null) {
                AlgorithmParameterSpec algorithmParameterSpec = createKeyPairGeneratorSpec(context, inValidated);
                keyGenerator.init(algorithmParameterSpec);
                keyGenerator.generateKey();
            }
        } catch (KeyStoreException | InvalidAlgorithmParameterException e) {
            String.format("Failed to create Key: %s", e.fillInStackTrace());
        }
    }

    /**
     * Reloads the store, fetches the key, rebuilds the IV from the Base64 entry that encrypt saved
     * under prefKey, and decrypts in a single doFinal. Returns null if any of the listed
     * exceptions occurs, such as a missing key or bad padding.
     */
    public byte[] decrypt(byte[] cipherText, String prefKey) {
        byte[] data = null;
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            // Reuses the shared cipher and re-inits it here for decryption.
            Cipher cipher = getCipherInstance();
            byte[] decodeVector = Base64.decode(preferencesService.getVectorInit(prefKey), Base64.DEFAULT);
            IvParameterSpec iv = new IvParameterSpec(decodeVector);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            data = cipher.doFinal(cipherText);
        } catch (BadPaddingException | IllegalBlockSizeException | KeyStoreException
                | CertificateException | UnrecoverableKeyException | IOException
                | InvalidAlgorithmParameterException | NoSuchAlgorithmException
                | InvalidKeyException e) {
            String.format("Failed to decrypt data: %s", e.fillInStackTrace());
        }
        return data;
    }

    /**
     * Encrypts with the caller's cipher rather than the shared one. Because init gets no IV, the
     * provider picks a random one, and it is read back and saved under prefKey before doFinal, so
     * the entry has already changed even if doFinal then fails. Returns null on any listed
     * failure.
     */
    public byte[] encrypt(Cipher cipher, byte[] passwordBytes, String prefKey) {
        byte[] encodeData = null;
        try {
            keyStore.load(null);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_ALIAS, null));
            String vectorInit = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
            preferencesService.saveVectorInit(vectorInit, prefKey);
            encodeData = cipher.doFinal(passwordBytes);
        } catch (BadPaddingException | IllegalBlockSizeException
                | CertificateException | IOException
                | NoSuchAlgorithmException | UnrecoverableKeyException
                | KeyStoreException | InvalidKeyException e) {
            String.format("Failed to encrypt data: %s", e.fillInStackTrace());
        }
        return encodeData;
    }

    /**
     * Copies the view's text into a char array, converts it to UTF-8 bytes, zero-fills the chars
     * and empties the view, so the input field is blank after the call.
     */
    public byte[] getBytesSecurely(TextView textView) {
        final int length = textView.getText().length();
        char[] charArray = new char[length];
        textView.getText().toString().getChars(0, length, charArray, 0);
        byte[] bytes = toBytes(charArray);
        // Fill the array with zeros
        Arrays.fill(charArray,Character.MIN_VALUE);
        textView.setText("");
        return bytes;
    }

    public Cipher getCipher() {
        return cipher;
    }

    /**
     * Creates the AES/CBC/PKCS7 cipher once and returns the same object on later calls; returns
     * null if creation failed.
     */
    public Cipher getCipherInstance() {
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            String.format("Failed to get CipherInstance: %s", e.fillInStackTrace());
        }
        return cipher;
    }

    /**
     * Inits the given cipher, or the shared one when null is passed, for encryption with the
     * stored key. Returns false on any listed failure; with a null argument, getCipher afterwards
     * exposes the initialised shared cipher.
     */
    public boolean initCipher(Cipher cipherInit) {
        try {
            keyStore.load(null);
            if(cipherInit == null) {
                cipherInit = getCipherInstance();
            }
            cipherInit.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_ALIAS, null));
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            String.format("Failed to init Cipher: %s", e.fillInStackTrace());
            return false;
        }
    }


    /**
     * Copies only position to limit, because the encoder's backing array can be larger than the
     * encoded data; for example "ab" yields exactly two bytes. CharBuffer.wrap shares the array,
     * so the caller's chars are zeroed too.
     */
    public byte[] toBytes(char[] chars) {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
                byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(charBuffer.array(), Character.MIN_VALUE); // clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
        return bytes;
    }

    /**
     * Mirrors toBytes. ByteBuffer.wrap shares the array, so the caller's input bytes are
     * zero-filled after decoding.
     */
    public char[] toChars(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        CharBuffer charBuffer = Charset.forName("UTF-8").decode(byteBuffer);
        char[] chars = Arrays.copyOfRange(charBuffer.array(),
                charBuffer.position(), charBuffer.limit());
        Arrays.fill(charBuffer.array(), Character.MIN_VALUE); // clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
        return chars;
    }

    /**
     * Collects the two dependencies; build creates a manager whose constructor does all the key
     * setup.
     */
    public static class Builder {
        private Context context;
        private SharedPrefsWorker preferencesService;

        public Builder(Context context, SharedPrefsWorker preferencesService) {
            this.context = context;
            this.preferencesService = preferencesService;
        }

        public KeyStoreManager build() {
            return new KeyStoreManager(context, preferencesService);
        }
    }

    /**
     * The order matters: the generator must be ready before prepareKeyStore calls createKey, which
     * skips generation when the generator is null.
     */
    private KeyStoreManager(Context context, SharedPrefsWorker preferencesService) {
        this.context = context;
        this.preferencesService = preferencesService;
        prepareKeyGenerator();
        prepareKeyStore();
    }
}
