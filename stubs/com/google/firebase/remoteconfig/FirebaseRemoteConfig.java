package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. There is no backend to fetch
 * from, so a fetch completes unsuccessfully and nothing is ever activated: getLong answers 0, the
 * value a key without a default has.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored; the library applies them to later fetches.
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new Exception("No Remote Config backend to fetch from"));
    }

    public long getLong(String key) {
        return 0L;
    }
}
