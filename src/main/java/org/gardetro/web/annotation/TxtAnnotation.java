package org.gardetro.web.annotation;

import org.gardetro.web.Statics;
import org.w3c.dom.Node;

public class TxtAnnotation extends Annotation implements Comparable<TxtAnnotation> {

    public final int start;
    public final int end;

    public TxtAnnotation(Node node) {
        super(node);
        this.start = Integer.parseInt(Statics.valueOf(node, "start"));
        // End is exclusive: start 10 with length 5 gives end 15.
        this.end = this.start + Integer.parseInt(Statics.valueOf(node, "length"));
    }

    /**
     * Are left and right start and end offsets the same?
     *
     * @param obj TxtAnnotation for comparison
     * @return true if same
     */
    @Override
    public boolean equals(Object obj) {
        // Compares offsets only, not the id, so two annotations over the same span are equal.
        if (obj instanceof TxtAnnotation) {
            TxtAnnotation that = (TxtAnnotation) obj;
            if (this.start == that.start && this.end == that.end) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the offsets, matching equals above.
        return 31 * start + end;
    }

    @Override
    public int compareTo(TxtAnnotation o) {
        // Orders by start offset alone; annotations with the same start compare as 0 whatever
        // their end.
        return this.start - o.start;
    }
}
