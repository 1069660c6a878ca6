package kd.ebg.egf.common.zookeeper.cluster;

/** Stand-in for EBG's ZooKeeper cluster view. There is no ZooKeeper here, so no node exists. */
public class ClusterManager {
    public boolean checkNodeExist(String path) {
        return false;
    }
}
