package com.ly27.a11.drawing;

/**
 * Fixed point helpers with 12 fraction bits, so 4096 stands for 1.0.
 */
public abstract class FixedMath {

	private static int fractionBits = 12;

	private	static int precisionShift = 4;
	private	static int fractionMask = ((1<<fractionBits)-1);
	private	static int scaleLimit = 10000;
	private	static int extraShift = 0;
	private static int one = 4096;
	private static int piFixed = 12868;
	private static int[] angleTable = {one,11134,30266,82270,223636};

	//! This method provides fixed arithmetic division.
	private static int fixedDiv(int a, int b){
		try {
			final int fractionBits = FixedMath.fractionBits;
			final int fractionMask = FixedMath.fractionMask;
			final int one = FixedMath.one;

			if (b == one) return a;

			// A divisor with no fraction bits is a whole number, so plain integer division by it
			// is exact.
			if ((b & fractionMask) == 0) {
	            return a / (b >> fractionBits);
	        }

			boolean sign = false;
			if ((a < 0 && b > 0) || (a > 0 && b < 0)) sign = true;

			//Remove the signs; the sign of the result is restored at the end.
			if (a < 0) a = -a;
			if (b < 0) b = -b;
			int shift = fractionBits;
			// Operands are halved until the shifted dividend fits in 31 bits; each halving costs
			// one bit of precision.
			while (max(a, b) >= (1<<31-shift)) {
				a >>= 1;
				b >>= 1;
				shift--;
			}
			a = ((a<<shift)/b)<<(fractionBits-shift);
	        if (sign) return -a;
	        else return a;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//! This method provides fixed arithmetic multiplication.
	private static int fixedMul(int a, int b){
		final int fractionBits = FixedMath.fractionBits;
		int fractionMask = FixedMath.fractionMask;
		// A whole-number operand needs only one integer multiply, which throws on overflow as the
		// full path does.
		if ((a & fractionMask) == 0) {
			return Math.multiplyExact(a >> fractionBits, b);
	    }
	    if ((b & fractionMask) == 0) {
	    	return Math.multiplyExact(b >> fractionBits, a);
	    }
	    boolean sign = false;
	    if ((a < 0 && b > 0) || (a > 0 && b < 0)) sign = true;

	    //Remove the signs; the sign of the result is restored at the end.
	    if (a < 0) a = -a;
	    if (b < 0) b = -b;
	    //Shift both inputs and the mask down until the partial products fit in 31 bits.
	    int shift = fractionBits;
	    while (max(a, b) >= (1<<(31-shift))) {
			a >>= 1;
			b >>= 1;
			fractionMask >>= 1;
			shift--;
		}
		// The product is split into fraction and integer parts so no partial product exceeds 31
		// bits.
		a = ((a&fractionMask)*(b&fractionMask)>>shift)
			+((a&~fractionMask)*(b&fractionMask)>>shift)
			+((a&fractionMask)*(b&~fractionMask)>>shift)
			+((a>>shift)*(b>>shift)<<shift);
		a <<= (fractionBits-shift);
		// A negative value after the shifts means the true product did not fit in an int.
		if (a < 0) throw new ArithmeticException("Overflow");
	    if (sign) return -a;
	    else return a;
	}

	//! Returns the angle in degrees of the vector (x, y).
    public static int angleOf(int x, int y) {
    	int degrees = 0;
        if ((x == 0) && (y == 0)) {
        	degrees = 0;
        }else if (y == 0) {
    		if (x > 0){ degrees = 270;}
    		else {degrees = 90;}
    	}
        else if (x == 0) {
    		if (y > 0){degrees = 0;}
    		else {degrees = 180;}
    	}
        else {
        	int argument = fixedDiv(x, y);
            // Converts the ratio x over y to r over the square root of 1 plus r squared, keeping
            // it within plus or minus one.
            // From a ratio of 724 on, its square overflows the int, and the result is one to within
            // the fixed point's precision.
            argument = Math.abs(argument) >= 724 * one ? (argument < 0 ? -one : one)
                    : fixedDiv(argument, fixedSqrt(one+fixedMul(argument, argument)));
    		if ((argument < 0 ? -argument : argument) > one) throw new ArithmeticException("Bad Input");
    		boolean iArgMinus = false;
            if (argument < 0) { iArgMinus = true; }
            if (argument<0) argument = -argument;
            int c1 = 6434 >> extraShift;
    		int c2 = 877 >> extraShift;
    		int c3 = 347 >> extraShift;
    		int c4 = 146 >> extraShift;
    		int c5 = 35 >> extraShift;
            int result = fixedMul(c5, argument);
            result = fixedMul((result - c4), argument);
            result = fixedMul((result + c3), argument);
            result = fixedMul((result - c2), argument);
            result = result + c1;
            // Polynomial approximation of arcsine of the argument, in fixed point radians.
            result = (piValue/2)-fixedMul(fixedSqrt(one-argument), result);
            if (iArgMinus == true) {result = -(result);}
            degrees = result * 360;
            // 25736 is twice piValue in fixed point, so this maps radians onto 0 to 360 degrees.
            degrees = degrees / 25736;

            // Quadrant fixups; a positive y with zero x gives 0 and a positive x with zero y gives
            // 270.
            if (x < 0 && y > 0) degrees = -(degrees);
            else if (x < 0 && y < 0) degrees = 180-degrees;
            else if (x > 0 && y < 0) degrees = 180-degrees;
            else if (x > 0 && y > 0) degrees = 360-degrees;
        } return degrees;
    }

    public static int piValue = piFixed;
    public static int angleStep = angleTable[1];
    //! Computes the fixed point square root by Newton iteration.
    private static int fixedSqrt(int input){
        // Newton iteration starts from the mean of one and the input; sixteen fixed rounds are
        // run, with no convergence test.
        int halfOne = one+input >> 1;
        // Negative input is refused before the loop, since Newton iteration has no real root
        // there.
        if (input < 0) throw new ArithmeticException("Bad Input");
        if (input == 0) return 0;
        int estSqrt = halfOne;
        int newEst;
        for (int iter = 0; iter < 16; iter++) {
        	newEst = fixedDiv(input, estSqrt);
            newEst = newEst + estSqrt;
            newEst = newEst >> 1;
            estSqrt = newEst;
        }
        if (estSqrt < 0){
        	throw new ArithmeticException("Overflow");
        }
        return estSqrt;
    }

    private static int max(int a, int b){
		return (a < b) ? b: a;
    }

}
