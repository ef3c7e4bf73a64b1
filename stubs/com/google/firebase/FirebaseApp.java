// Stand-in for Firebase's app: keeps the context that it is started with. (Firebase Messaging's
// token comes only from Google's servers through Play services, which can't be had here.)
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static volatile FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
