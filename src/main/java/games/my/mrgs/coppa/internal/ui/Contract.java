/*
 * Splits the COPPA dialog into a View, implemented by the dialog fragment with its display
 * actions, and a Presenter. The Presenter loads content and reacts to detach and back presses. It
 * also receives web page events as a WebClient.WebClientHandler.
 */
package games.my.mrgs.coppa.internal.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface Contract {

    interface Presenter extends WebClient.WebClientHandler {
        void loadContent();

        void onDetach();

        void onBackPressed();
    }

    interface View {
        @Nullable
        Context getContext();

        @Nullable
        Activity getActivity();

        void closeDialog();

        void showLoader(@NonNull String text);

        void hideLoader();

        void showError(@NonNull String title, @NonNull String message);

        void showPage(@NonNull String urlContent);

        void hideKeyboard();
    }
}
