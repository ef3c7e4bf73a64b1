package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGSModule {

    /**
     * Initializes the module.
     *
     * @param service          MRGService instance
     * @param serviceParams    Initialization parameters of MRGService
     * @param moduleParams     Parameters of module
     * @param configs          Configuration data
     * @return Result of initialization
     */
    boolean init(@NonNull MRGService service, @NonNull MRGServiceParams serviceParams, @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, @NonNull Map<String, JSONObject> configs) throws ClassNotFoundException;

    /**
     * Used in initialisation logs and in integration problem reports.
     */
    String getName();

    String getVersion();

    String getBuild();

    /**
     * Printed beside the name when init returns true.
     */
    String getVersionString();
}
