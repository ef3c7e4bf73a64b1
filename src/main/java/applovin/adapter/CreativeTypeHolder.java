/*
 * Holds one creative type for the whole process, UNKNOWN until one is recorded.
 */
package applovin.adapter;

import com.drabenex.caldedex.mediation.applovin.internal.q;

public abstract class CreativeTypeHolder {
   public static volatile q creativeType = q.UNKNOWN;
}
