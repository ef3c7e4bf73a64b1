/*
 * Derives one byte from a Sample at the given index.
 */
package measure;

import sample.Sample;

public interface ByteMeasure {
    byte measure(Sample sample, int index);
}
