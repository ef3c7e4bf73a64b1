package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Parameters of one module, handed to MRGService.service.
 */
public interface MRGSModuleParams {

    @NonNull
    MRGSModuleParams copy();
}
