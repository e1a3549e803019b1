// Stand-in for TUTK IOTC St_SInfo (com.tutk.IOTC): not served here; called members only.
// Session info: Mode 0 P2P, 1 relay, 2 LAN.
package com.tutk.IOTC;

public class St_SInfo {
    public byte Mode;
}
