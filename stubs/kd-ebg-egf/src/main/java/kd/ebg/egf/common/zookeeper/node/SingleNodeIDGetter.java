package kd.ebg.egf.common.zookeeper.node;

import java.lang.management.ManagementFactory;

/** Stand-in for EBG's node id: this process. */
public class SingleNodeIDGetter {
    public String nodeID() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
