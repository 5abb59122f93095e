/*
 * Answers whether the running app declares given activities. It reads its own PackageInfo with
 * GET_ACTIVITIES and checks each requested class name against the declared names.
 */
package com.jalreza.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class AndroidManifest {

    /**
     * True only when the app's manifest declares every named activity.
     */
    public static boolean hasActivities(Context context, String... names) {
        Set<String> declared = new HashSet<String>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // activities is null when the package declares none. The set then stays empty, so any
            // name asked for gives false.
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    declared.add(activity.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found is reported as false rather than thrown.
            return false;
        }
        // With no names given the loop never runs and the result is true.
        for (String name : names) {
            if (!declared.contains(name)) {
                return false;
            }
        }
        return true;
    }
}
