// Stand-in for the Open Measurement SDK's creative types.
package com.iab.omid.library.mygames.adsession;

public enum CreativeType {
    DEFINED_BY_JAVASCRIPT
}
