// Stand-in for the Open Measurement SDK's impression types.
package com.iab.omid.library.mygames.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT
}
