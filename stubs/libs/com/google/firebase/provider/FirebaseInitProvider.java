// Stand-in for Firebase's FirebaseInitProvider: created with the app, it gives FirebaseInstanceId the
// app context and, while this install has no push token yet, starts the app's service for
// com.google.firebase.INSTANCE_ID_EVENT so that its onTokenRefresh stores the new token.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        boolean fresh = !FirebaseInstanceId.hasToken(context);
        FirebaseInstanceId.attach(context);
        if (fresh) {
            Intent intent = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
                    .setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
                context.startService(new Intent(intent)
                        .setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
