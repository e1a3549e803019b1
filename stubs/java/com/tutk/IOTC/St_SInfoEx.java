// Stand-in for TUTK IOTC St_SInfoEx (com.tutk.IOTC): not served here; called members only.
// Extended session info: NAT types of both ends (1..4; 0 unknown).
package com.tutk.IOTC;

public class St_SInfoEx {
    public byte LocalNatType;
    public byte RemoteNatType;
}
