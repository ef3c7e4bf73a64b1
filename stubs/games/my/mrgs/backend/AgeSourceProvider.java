// Stand-in for the age sources that other apps on the device expose to the services SDK's age gate
// as content providers: Galaxy Store's age-signals provider (method getAgeSignalResult), Amazon
// Appstore's test provider and the age-gate sandbox app (query getUserAgeData). The host registers
// it under their authorities; it answers the user's age data that a test sets, or the error status
// a test sets, and nothing (no provider data) until then.
package games.my.mrgs.backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

public final class AgeSourceProvider extends ContentProvider {
    private volatile String responseStatus;
    private volatile String userStatus;
    private volatile Integer ageLower;
    private volatile Integer ageUpper;
    private volatile String installId;
    private volatile String userId;

    /** The user's status (VERIFIED, SUPERVISED...) and age range that the source answers from now on. */
    public void answer(String userStatus, Integer ageLower, Integer ageUpper, String installId, String userId) {
        this.responseStatus = "NO_ERROR";
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.installId = installId;
        this.userId = userId;
    }

    /** The error status (as API_NOT_AVAILABLE) that the source answers from now on. */
    public void fail(String status) {
        responseStatus = status;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (responseStatus == null || !"getUserAgeData".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"responseStatus", "userStatus", "userId", "installId", "ageLower", "ageUpper", "mostRecentApprovalDate"});
        cursor.addRow(new Object[] {responseStatus, userStatus, userId, installId, ageLower, ageUpper, null});
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (responseStatus == null || !"getAgeSignalResult".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        boolean ok = "NO_ERROR".equals(responseStatus);
        result.putInt("result_code", ok ? 0 : 1);
        result.putString("result_message", responseStatus);
        result.putString("userStatus", userStatus);
        result.putString("installID", installId);
        result.putString("ageLower", ageLower == null ? null : String.valueOf(ageLower));
        result.putString("ageUpper", ageUpper == null ? null : String.valueOf(ageUpper));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The age source is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The age source is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The age source is read only");
    }
}
