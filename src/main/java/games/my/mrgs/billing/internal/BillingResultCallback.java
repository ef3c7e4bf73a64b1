package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import games.my.mrgs.billing.internal.mygames.MygamesProduct;
import games.my.mrgs.billing.internal.mygames.MygamesProductRequest;

import java.util.List;

/**
 * Callback listener to report asynchronous loading results.
 */
public interface BillingResultCallback {

    /**
     * Called from UI thread as a result of product loading.
     *
     * @param request              Request result was given for.
     * @param mygamesProductResults List of loaded products.
     */
    @UiThread
    void onResult(@NonNull MygamesProductRequest request,
                  @Nullable List<MygamesProduct> mygamesProductResults);
}
