/*
 * Holds two integer depth values encoded as an ASN.1 sequence. The constructors check their
 * ranges, and the three-argument form packs a global flag into the high bit of canControl.
 */
package com.talnobex.asn1types.gp.privilege;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;

@ASN1Sequence
public class DepthParams extends ASN1Encodable {

    public int canConfer;
    public int canControl;

    public DepthParams() {
    }

    /**
     * Takes canControl already packed, so any value from 0 to 255 is accepted, including one with
     * the high bit set. Out-of-range values throw before either field is assigned.
     */
    public DepthParams(int canConfer, int canControl){
        if (!(canConfer >= 0 && canConfer <= 127))
            throw new IllegalArgumentException("canConferDepth must be greater than 0 and less than 127");

        if (!(canControl >= 0 && canControl <= 255))
            throw new IllegalArgumentException("canControl must be greater than 0 and less than 255");


        this.canConfer = canConfer;
        this.canControl = canControl;
    }

    public int getCanConfer() {
        return canConfer;
    }

    public int getCanControl() {
        return canControl;
    }

    public DepthParams(int canConferDepth, int canControlDepth, boolean canControlGlobal) {
        if (!(canConferDepth >= 0 && canConferDepth <= 127))
            throw new IllegalArgumentException("canConferDepth must be greater than 0 and less than 127");

        if (!(canControlDepth >= 0 && canControlDepth <= 127))
            throw new IllegalArgumentException("canControlDepth must be greater than 0 and less than 127");

        int canControl;
        if (canControlGlobal) {
            // Sets bit 7 above a 7-bit depth: depth 5 becomes 5 | 0x80 = 133, and depth 127
            // becomes 255.
            canControl = canControlDepth | 0x80;
        } else
            canControl = canControlDepth;

        this.canConfer = canConferDepth;
        this.canControl = canControl;
    }
}
