/*
 * Shared random-number helpers and a sine lookup table. nextIndex delegates to nextInRange, which
 * draws from one static Random and maps the value into an inclusive range. sineTable is filled
 * once in the static initializer and is indexed by whole degrees from 0 to 90.
 */
package com.ly27.a11.drawing;

import java.util.Random;

public final class RandomUtil {

	/* The random number generator */
    private static Random random = new Random();

	/* Sine of 0..90 degrees, scaled by 10000 */
	public static final int[] sineTable;
    static {
        // Entry 0 keeps the array default of zero, which is the sine of 0 degrees; entries 1 to 90
        // are set below.
        sineTable = new int[91];
        sineTable[1] = 175;
        sineTable[2] = 349;
        sineTable[3] = 523;
        sineTable[4] = 698;
        sineTable[5] = 872;
        sineTable[6] = 1045;
        sineTable[7] = 1219;
        sineTable[8] = 1392;
        sineTable[9] = 1564;
        sineTable[10] = 1736;

        sineTable[11] = 1908;
        sineTable[12] = 2079;
        sineTable[13] = 2250;
        sineTable[14] = 2419;
        sineTable[15] = 2588;
        sineTable[16] = 2756;
        sineTable[17] = 2924;
        sineTable[18] = 3090;
        sineTable[19] = 3256;
        sineTable[20] = 3420;

        sineTable[21] = 3584;
        sineTable[22] = 3746;
        sineTable[23] = 3907;
        sineTable[24] = 4067;
        sineTable[25] = 4226;
        sineTable[26] = 4384;
        sineTable[27] = 4540;
        sineTable[28] = 4695;
        sineTable[29] = 4848;
        sineTable[30] = 5000;

        sineTable[31] = 5150;
        sineTable[32] = 5299;
        sineTable[33] = 5446;
        sineTable[34] = 5592;
        sineTable[35] = 5736;
        sineTable[36] = 5878;
        sineTable[37] = 6018;
        sineTable[38] = 6157;
        sineTable[39] = 6293;
        sineTable[40] = 6428;

        sineTable[41] = 6561;
        sineTable[42] = 6691;
        sineTable[43] = 6820;
        sineTable[44] = 6947;
        sineTable[45] = 7071;
        sineTable[46] = 7193;
        sineTable[47] = 7314;
        sineTable[48] = 7431;
        sineTable[49] = 7547;
        sineTable[50] = 7660;

        sineTable[51] = 7771;
        sineTable[52] = 7880;
        sineTable[53] = 7986;
        sineTable[54] = 8090;
        sineTable[55] = 8192;
        sineTable[56] = 8290;
        sineTable[57] = 8387;
        sineTable[58] = 8480;
        sineTable[59] = 8572;
        sineTable[60] = 8660;

        sineTable[61] = 8746;
        sineTable[62] = 8829;
        sineTable[63] = 8910;
        sineTable[64] = 8988;
        sineTable[65] = 9063;
        sineTable[66] = 9135;
        sineTable[67] = 9205;
        sineTable[68] = 9272;
        sineTable[69] = 9336;
        sineTable[70] = 9397;

        sineTable[71] = 9455;
        sineTable[72] = 9511;
        sineTable[73] = 9563;
        sineTable[74] = 9613;
        sineTable[75] = 9659;
        sineTable[76] = 9703;
        sineTable[77] = 9744;
        sineTable[78] = 9781;
        sineTable[79] = 9816;
        sineTable[80] = 9848;

        sineTable[81] = 9877;
        sineTable[82] = 9903;
        sineTable[83] = 9925;
        sineTable[84] = 9945;
        sineTable[85] = 9962;
        sineTable[86] = 9976;
        sineTable[87] = 9986;
        sineTable[88] = 9994;
        sineTable[89] = 9998;
        sineTable[90] = 10000;
    }
    /**
	 * Returns a random index.
	 * @param size number of possible values
	 * @return a value from 0 to size-1
	 */
    public final static int nextIndex(int size){
    	// Size 4 gives 0 to 3 and size 1 returns 0 at once; size 0 becomes the range -1 to 0.
    	return nextInRange(0, size-1);
    }

    /**
     * Returns a random value between two bounds, both included.
     * @param a   one bound
     * @param b   the other bound
     * @return a value between a and b, or -1 on failure
     */
    public final static int nextInRange(int a, int b){
    	if (b == a) return a;
    	// Bounds given in either order yield the same range.
    	if (b < a) {int c = a; a = b; b = c;} 	// switch min,max
    	// Count of values in the range, both ends included.
    	int r = b-a+1;
		int value = -1;
        try {// upper 31 bits
            // The unsigned shift clears the sign bit so the remainder is never negative: for a 3
            // and b 7, r is 5 and the result lies from 3 to 7.
            value = (random.nextInt() >>> 1) % r + a;
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return value;
    }
}
