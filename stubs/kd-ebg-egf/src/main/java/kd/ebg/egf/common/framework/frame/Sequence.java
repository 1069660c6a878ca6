package kd.ebg.egf.common.framework.frame;

/** Stand-in for EBG's sequence numbers (see {@link kd.ebg.egf.common.utils.Sequence}). */
public class Sequence {
    public static String genSequence() {
        return kd.ebg.egf.common.utils.Sequence.genSequence();
    }

    public static String gen8Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen8Sequence();
    }

    public static String gen16Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen16Sequence();
    }

    public static String gen16NumSequence() {
        return kd.ebg.egf.common.utils.Sequence.gen16NumSequence();
    }

    public static String gen18Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen18Sequence();
    }
}
