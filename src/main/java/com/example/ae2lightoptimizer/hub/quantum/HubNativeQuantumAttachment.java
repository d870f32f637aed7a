/*
 * Lets HubNativeQuantum mark a QuantumCluster as lone, bind its centre, and recognise it again
 * later.
 */
package com.example.ae2lightoptimizer.hub.quantum;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;

/** 附加在 QuantumCluster 上，用于标记并绑定单机量子簇。 */
public interface HubNativeQuantumAttachment {
    boolean ae2lpt$isLoneHubQuantumCluster();

    /** 将该簇标记为单机簇，并以给定的量子链接仓为中心。 */
    void ae2lpt$bindLoneQuantumCenter(QuantumBridgeBlockEntity center);
}
