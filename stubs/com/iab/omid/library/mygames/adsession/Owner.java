// Stand-in for the Open Measurement SDK's event owners.
package com.iab.omid.library.mygames.adsession;

public enum Owner {
    JAVASCRIPT
}
