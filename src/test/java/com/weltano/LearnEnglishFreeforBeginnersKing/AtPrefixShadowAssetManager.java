/*
 * Replaces one native AssetManager method in the test runtime and leaves every other method to
 * ShadowArscAssetManager14, which it extends.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.content.res.AssetManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's port of the platform's resource-name parser does not skip a leading '@', so
 * getIdentifier("@drawable/x", "drawable", pkg), as the app looks everything up, answers 0 here
 * while it finds the resource on a device. This shadow strips the '@' and defers to Robolectric's
 * own AssetManager shadow for SDK 34 and up (robolectric.properties: sdk=35).
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AtPrefixShadowAssetManager extends ShadowArscAssetManager14 {
  @Implementation
  protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
    // Only one leading '@' is removed, so "@drawable/x" becomes "drawable/x"; a null name passes
    // through unchanged.
    if (name != null && name.startsWith("@")) name = name.substring(1);
    // Calls the SDK 10 shadow's static implementation directly to do the actual lookup.
    return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, name, defType, defPackage);
  }
}
