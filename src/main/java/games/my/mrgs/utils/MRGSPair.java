/*
 * Immutable two-value holder with value equality: two pairs are equal when each pair of elements
 * is equal or both null, and hashCode combines the element hashes.
 */
package games.my.mrgs.utils;

import androidx.annotation.NonNull;

public class MRGSPair<F, S>
{

    public final F first;
    public final S second;

    public MRGSPair(F f, S s)
    {

        this.first = f;

        this.second = s;

    }

    public static <A, B> MRGSPair<A, B> create(A f, B s)
    {

        return new MRGSPair<>(f, s);

    }

    private boolean objectsEquals(Object x, Object y)
    {

        return x == y || x != null && x.equals(y);

    }

    @Override
    public boolean equals(Object o)
    {

        boolean retval;

        if (!(o instanceof MRGSPair))
        {

            retval = false;

        }
        else
        {

            MRGSPair p = (MRGSPair) o;

            retval = this.objectsEquals(p.first, this.first) && this.objectsEquals(p.second, this.second);

        }

        return retval;

    }

    @Override
    public int hashCode()
    {

        int hashCodeF = null == this.first ? 0 : this.first.hashCode();
        int hashCodeS = null == this.second ? 0 : this.second.hashCode();

        // XOR makes swapped pairs collide, and a pair of two equal elements always hashes to 0.
        return hashCodeF ^ hashCodeS;

    }

    @Override
    @NonNull
    public String toString()
    {

        return "Pair{" + this.first + " " + this.second + "}";

    }

}
