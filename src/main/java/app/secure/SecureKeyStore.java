/*
 * Keeps per-app, per-salt key material in three in-memory maps and in a SharedPreferences file.
 * The static pref helpers take a class-wide lock and skip empty keys. The put and get methods key
 * each map by appName_saltKey and ignore empty arguments, so the maps hold no empty strings.
 * loadSecret reads an encoded secret from preferences and decrypts it with a key built by
 * newRandomKey; clearKeys deletes both stored and map entries.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import crypto.CryptoUtil;
import app.network.SaltConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

public final class SecureKeyStore {

    public final HashMap<String, String> secretKeyCache = new HashMap<>();
    public final HashMap<String, String> cryptKeyCache = new HashMap<>();
    public final HashMap<String, String> timeCache = new HashMap<>();

    public static void removePref(Context context, String key) {
        synchronized (SecureKeyStore.class) {
            if (context == null) {
                return;
            } else if (TextUtils.isEmpty("CentauriUnipay")) {
                return;
            } else if (TextUtils.isEmpty(key)) {
                return;
            }

            // commit writes synchronously before returning, unlike the apply used by putPref.
            SharedPreferences sp = context.getSharedPreferences("CentauriUnipay", 4);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static String getPref(Context context, String key) {
        synchronized (SecureKeyStore.class) {
            if (context == null) {
                return "";
            } else if (TextUtils.isEmpty("CentauriUnipay")) {
                return "";
            } else if (TextUtils.isEmpty(key)) {
                return "";
            }

            SharedPreferences sp = context.getSharedPreferences("CentauriUnipay", 4);
            // A missing entry yields "", the same as the guard cases, so callers cannot tell them
            // apart.
            return sp.getString(key, "");
        }
    }

    public static void putPref(Context context, String key, String value) {
        synchronized (SecureKeyStore.class) {
            if (TextUtils.isEmpty("CentauriUnipay")) {
                return;
            } else if (TextUtils.isEmpty(key)) {
                return;
            } else if (TextUtils.isEmpty(value)) {
                // Empty values are ignored rather than stored, so putPref cannot clear an entry;
                // removePref does that.
                return;
            }

            SharedPreferences sp = context.getSharedPreferences("CentauriUnipay", 4);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    public final void clearKeys(Context ctx, String saltKey, String appName) {
        if (TextUtils.isEmpty(saltKey)) {
            return;
        } else if (TextUtils.isEmpty(appName)) {
            return;
        } else if (TextUtils.isEmpty("4.06.151")) {
            return;
        } else if (ctx == null) {
            return;
        }

        // Preference keys here join the fixed prefix string, appName, saltKey and a suffix with
        // underscores.
        removePref(ctx, "4.06.151" + "_" + appName + "_" +saltKey + "_CryptEncodeKey");
        removePref(ctx, "4.06.151" + "_" + appName + "_" +saltKey + "_SecretEncodeKey");
        removePref(ctx, "4.06.151" + "_" + appName + "_" + saltKey + "_CryptEncodeKeyTime");

        String memoryName = saltKey + "_" + appName;
        this.cryptKeyCache.remove(memoryName);
        this.secretKeyCache.remove(memoryName);
        this.timeCache.remove(memoryName);
    }

    public final String getTimeValue(String appName, String saltKey) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        } else if (TextUtils.isEmpty(saltKey)) {
            return "";
        }

        String timeKey = appName + "_" + saltKey;
        String timeValue  = this.timeCache.get(timeKey);

        // Null and empty both come back as "".
        if (!TextUtils.isEmpty(timeValue)) {
            return timeValue;
        } else {
            return "";
        }
    }

    public final String getCryptKey(String appName, String saltKey) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        } else if (TextUtils.isEmpty(saltKey)) {
            return "";
        }

        String cryptKey = appName + "_" + saltKey;
        String key = this.cryptKeyCache.get(cryptKey);
        return (!TextUtils.isEmpty(key)) ? key : "";
    }

    /**
     * Pads the shared static seed with SecureRandom integers until it has at least 16 characters,
     * then swaps its first three 4-character blocks: the seed abcdefghijklmnop gives
     * ijklefghabcdmnop. The padding stays in the static field, so later calls give the same value
     * for the same seed; a negative integer adds a minus sign to the text.
     */
    public final String newRandomKey() {
        while (SaltConfig.keySeed.length() < 16) {
            Random rand = new SecureRandom();
            SaltConfig.keySeed = SaltConfig.keySeed + rand.nextInt();
        }

        String count_0 = SaltConfig.keySeed.substring(0, 4);
        String count_1 = SaltConfig.keySeed.substring(4, 8);
        String count_2 = SaltConfig.keySeed.substring(8, 12);
        String count_3 = SaltConfig.keySeed.substring(12, 16);
        String val = count_2 + count_1 + count_0 + count_3;
        return val;
    }

    /**
     * Unlike getCryptKey and getTimeValue, only a missing entry maps to ""; putSecret never stores
     * empty values.
     */
    public final String getSecret(String appName, String saltKey) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        } else if (TextUtils.isEmpty(saltKey)) {
            return "";
        }

        String secretKey = appName + "_" + saltKey;
        String secret = this.secretKeyCache.get(secretKey);
        return secret != null ? secret : "";
    }

    public final String loadSecret(Context context, String appName, String saltKey) {
        String key;

        if (TextUtils.isEmpty(appName)) {
            return "";
        } else if (TextUtils.isEmpty(saltKey)) {
            return "";
        } else if (context == null) {
            return "";
        } else if (TextUtils.isEmpty("4.06.151")) {
            return "";
        }

        // The decryption key is rebuilt from the seed on each call rather than stored.
        String keyStore = newRandomKey();

        String secret;
        try {
            // Reads the entry named by the fixed prefix, saltKey, appName and SecretEncodeKey
            // joined with underscores; any exception from the read yields "".
            secret = getPref(context, "4.06.151" + "_" + saltKey + "_" + appName + "_SecretEncodeKey");
        } catch (Exception ex) {
            return "";
        }

        // An empty stored secret skips decryption, and an empty decrypt result also ends as "".
        if (TextUtils.isEmpty(secret)) {
            key = "";
        } else {
            key = CryptoUtil.decrypt(secret, keyStore);
        }

        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        return "";
    }

    public final void putTimeValue(String appName, String saltKey, String inTime) {
        if (TextUtils.isEmpty(appName)) {
            return;
        } else if (TextUtils.isEmpty(saltKey)) {
            return;
        } else if (TextUtils.isEmpty(inTime)) {
            return;
        }

        // A later call with the same names overwrites the earlier time value.
        String timeCacheName = appName + "_" + saltKey;
        this.timeCache.put(timeCacheName, inTime);
    }

    public final void putCryptKey(String appName, String saltKey, String key) {
        if (TextUtils.isEmpty(appName)) {
            return;
        } else if (TextUtils.isEmpty(saltKey)) {
            return;
        } else if (TextUtils.isEmpty(key)) {
            return;
        }

        String cacheKey = appName + "_" + saltKey;
        cryptKeyCache.put(cacheKey, key);
    }

    public final void putSecret(String appName, String saltKey, String key) {
        if (TextUtils.isEmpty(appName)) {
            return;
        } else if (TextUtils.isEmpty(saltKey)) {
            return;
        } else if (TextUtils.isEmpty(key)) {
            return;
        }

        String secretKey = appName + "_" + saltKey;
        secretKeyCache.put(secretKey, key);
    }

}
