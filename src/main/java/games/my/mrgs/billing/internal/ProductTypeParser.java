/*
 * Maps the short product-type codes cons, noncons and subs to the price-type constants of the
 * Huawei IapClient. Any other value is logged and gives -1.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.huawei.hms.iap.IapClient;

import games.my.mrgs.MRGSLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ProductTypeParser {
    private static final String TAG = "r";

    public static int parseProductType(@NonNull String productType) {
        switch (productType) {
            case "cons": {
                return IapClient.PriceType.IN_APP_CONSUMABLE;
            }
            case "noncons": {
                return IapClient.PriceType.IN_APP_NONCONSUMABLE;
            }
            case "subs": {
                return IapClient.PriceType.IN_APP_SUBSCRIPTION;
            }
        }
        // Matching is exact and case-sensitive, so "Cons" ends here and yields -1.
        MRGSLog.d(TAG + " unknown product type: " + productType);
        return -1;
    }
}
