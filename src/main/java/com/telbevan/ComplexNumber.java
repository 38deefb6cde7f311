/*
 * Implements complex-valued arithmetic and elementary functions on top of BaseNumber. Each
 * operation overwrites the receiver's re/im in place, returns a result, and hands consumed
 * operands back to a shared object pool. Binary operations dispatch on the operand's type tag.
 * Scalar operands are folded into re/im, a MATRIX operand is handled element by element, and an
 * INVALID operand is passed through. Many results go through simplify before returning. After any
 * call, callers should treat both the receiver and the argument as consumed and keep only the
 * returned value.
 */
package com.telbevan;

class ComplexNumber extends BaseNumber {
	/**
	 * Real and imaginary parts, read directly by the other operations and overwritten by get
	 * whenever a pooled object is reused.
	 */
	double re, im;
	/**
	 * Shared recycling pool, the only place the private constructor is called, through the factory
	 * below.
	 */
	private static final PoolTemplate<ComplexNumber> pool = new PoolTemplate<>(100, 100000, new PoolFactory<ComplexNumber>() {
		@Override
		public ComplexNumber create() {
			return new ComplexNumber();
		}
	});
	
	private ComplexNumber() {
		super(NumberType.COMPLEX);
	}
	
	/**
	 * Reuses a pooled object and sets both parts, so values left from a previous use never survive
	 * into the new number.
	 */
	static ComplexNumber get(double re, double im) {
		ComplexNumber ret = pool.get();
		ret.re = re;
		ret.im = im;
		return ret;
	}
	
	/**
	 * Hands the object back to the pool; the object must not be used again after this call.
	 */
	static void put(ComplexNumber val) {
		pool.put(val);
	}
	
	static int poolSize() {
		return pool.size();
	}
	
	/**
	 * Delegates to the pool's own consistency check.
	 */
	static boolean checkConsistency() {
		return pool.checkConsistency();
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null) return false;
		if(getClass() != o.getClass()) return false;
		ComplexNumber o2 = (ComplexNumber)o;
		// When both real parts are exactly zero, only the imaginary parts are compared, so
		// compareRelative is not called on two zeros. The exact == check is a fallback for cases
		// compareRelative rejects. Because the tolerance is relative, this equality is not
		// guaranteed to agree with a hashCode.
		if(re == 0 && o2.re == 0) return compareRelative(im, o2.im) || im == o2.im;
		return (compareRelative(im, o2.im) || im == o2.im) &&
			(compareRelative(re, o2.re) || re == o2.re);
	}
	
	@Override
	public String toString() {
		// The sign is taken from im and printed separately with the magnitude, so 1-2i prints as
		// "[1.0 - 2.0i]" rather than "+ -2.0".
		return "[" + re + (im < 0 ? " - " : " + ") + Math.abs(im) + "i]";
	}

	@Override
	public BaseNumber add(BaseNumber val) {
		// An INVALID operand wins: the receiver is released and the invalid value is returned
		// unchanged.
		switch (val.type) {
		case INVALID:
			put(this);
			return val;
		case INTEGER:
			IntegerNumber vi = (IntegerNumber) val;
			// Adding a real scalar changes only the real part; the operand is released after its
			// value is read.
			re += vi.value;
			put(val);
			return simplify(this);
		case REAL:
			RealNumber vr = (RealNumber) val;
			re += vr.value;
			put(val);
			return simplify(this);
		case COMPLEX:
			ComplexNumber vc = (ComplexNumber) val;
			re += vc.re;
			im += vc.im;
			put(val);
			return simplify(this);
		case CONSTANT:
			ConstantNumber vC = (ConstantNumber) val;
			re += vC.getValue();
			put(val);
			return simplify(this);
		case MATRIX:
			// Addition is commutative, so the matrix's own add does the element-wise work and is
			// given this complex number as its operand.
			return simplify(val.add(this));
		}
		throw new IllegalStateException();
	}

	@Override
	public BaseNumber sub(BaseNumber val) {
		switch (val.type) {
		case INVALID:
			put(this);
			return val;
		case INTEGER:
			IntegerNumber vi = (IntegerNumber) val;
			re -= vi.value;
			put(val);
			return simplify(this);
		case REAL:
			RealNumber vr = (RealNumber) val;
			re -= vr.value;
			put(val);
			return simplify(this);
		case COMPLEX:
			ComplexNumber vc = (ComplexNumber) val;
			re -= vc.re;
			im -= vc.im;
			put(val);
			return simplify(this);
		case CONSTANT:
			ConstantNumber vC = (ConstantNumber) val;
			re -= vC.getValue();
			put(val);
			return simplify(this);
		case MATRIX:
			// Subtraction is not commutative, so the matrix cannot do the work itself. Each
			// element becomes a fresh copy of this minus that element, which gives this - m
			// element by element. The receiver is released only after the loop, because every
			// iteration duplicates it.
			MatrixNumber m = (MatrixNumber) val;
			for(int i = 0; i < m.value.length; ++i)
				m.value[i] = duplicate(this).sub(m.value[i]);
			put(this);
			return simplify(m);
		}
		throw new IllegalStateException();
	}

	@Override
	public BaseNumber mul(BaseNumber val) {
		switch (val.type) {
		case INVALID:
			put(this);
			return val;
		case INTEGER:
			IntegerNumber vi = (IntegerNumber) val;
			re *= vi.value;
			im *= vi.value;
			put(val);
			return simplify(this);
		case REAL:
			RealNumber vr = (RealNumber) val;
			re *= vr.value;
			im *= vr.value;
			put(val);
			return simplify(this);
		case COMPLEX:
			ComplexNumber vc = (ComplexNumber) val;
			// tmp holds the new real part so that the old re is still available when im is
			// computed. For example, (1+2i)(3+4i) gives tmp = 3-8 = -5 and im = 4+6 = 10.
			double tmp = re * vc.re - im * vc.im;
			im = re * vc.im + im * vc.re;
			re = tmp;
			put(val);
			return simplify(this);
		case CONSTANT:
			ConstantNumber vC = (ConstantNumber) val;
			re *= vC.getValue();
			im *= vC.getValue();
			put(val);
			return simplify(this);
		case MATRIX:
			// Multiplication is commutative, so the work is handed to the matrix's mul, as in add.
			return simplify(val.mul(this));
		}
		throw new IllegalStateException();
	}

	@Override
	public BaseNumber div(BaseNumber val) {
		switch (val.type) {
		case INVALID:
			put(this);
			return val;
		case INTEGER:
			IntegerNumber vi = (IntegerNumber) val;
			// Multiplying by the value and dividing by its square is the same as dividing by it:
			// 6/2 gives 6*2/4 = 3. A zero divisor gives 0/0 = NaN or an infinity, not an
			// exception.
			double norm2 = vi.value * vi.value;
			re = re * vi.value / norm2;
			im = im * vi.value / norm2;
			put(val);
			return simplify(this);
		case REAL:
			RealNumber vr = (RealNumber) val;
			norm2 = vr.value * vr.value;
			re = re * vr.value / norm2;
			im = im * vr.value / norm2;
			put(val);
			return simplify(this);
		case COMPLEX:
			ComplexNumber vc = (ComplexNumber) val;
			// Multiplies by the conjugate and divides by the squared modulus. For example,
			// (1+2i)/(3+4i) has norm2 = 25, re = (3+8)/25 = 0.44 and im = (6-4)/25 = 0.08.
			norm2 = vc.re * vc.re + vc.im * vc.im;
			double tmp = (re * vc.re + im * vc.im) / norm2;
			im = (im * vc.re - re * vc.im) / norm2;
			re = tmp;
			put(val);
			return simplify(this);
		case CONSTANT:
			ConstantNumber vC = (ConstantNumber) val;
			norm2 = vC.getValue() * vC.getValue();
			re = re * vC.getValue() / norm2;
			im = im * vC.getValue() / norm2;
			put(val);
			return simplify(this);
		case MATRIX:
			MatrixNumber m = (MatrixNumber) val;
			// Like sub, each element becomes a copy of this divided by that element, so the result
			// is this/m element by element rather than m/this.
			for(int i = 0; i < m.value.length; ++i)
				m.value[i] = duplicate(this).div(m.value[i]);
			put(this);
			return simplify(m);
		}
		throw new IllegalStateException();
	}

	@Override
	public BaseNumber arg() {
		// atan2 returns the principal argument in (-pi, pi]; the receiver is released because the
		// result is a new real number.
		RealNumber ret = RealNumber.get(Math.atan2(im, re));
		put(this);
		return simplify(ret);
	}

	@Override
	public BaseNumber abs() {
		RealNumber ret = RealNumber.get(Math.sqrt(re * re + im * im));
		put(this);
		return simplify(ret);
	}

	@Override
	public BaseNumber ln() {
		// Principal logarithm: ln|z| plus i times the argument. For example, -1+0i gives 0 + pi*i.
		double r = Math.log(Math.sqrt(re * re + im * im));
		double i = Math.atan2(im, re);
		re = r;
		im = i;
		return simplify(this);
	}

	@Override
	public BaseNumber log(BaseNumber val) {
		switch (val.type) {
		case INVALID:
			put(val);
			put(this);
			return InvalidNumber.get();
		case INTEGER:
			IntegerNumber vi = (IntegerNumber) val;
			// For an integer base of 0 or 1 the change-of-base division below is not used. Base 1
			// would divide by ln 1 = 0, so it returns an invalid number instead.
			if (vi.value == 0) {
				put(this);
				return val;
			}
			if (vi.value == 1) {
				put(val);
				put(this);
				return InvalidNumber.get();
			}
			break;
		case REAL:
		case COMPLEX:
		case CONSTANT:
		case MATRIX:
			break;
		default:
			throw new IllegalStateException();
		}
		// Change of base: ln(this)/ln(val). Both ln calls work on and consume their receivers.
		return simplify(this.ln().div(val.ln()));
	}

	@Override
	public BaseNumber exp() {
		// Euler's formula, e^re times (cos im + i sin im). For example, 0+pi*i gives about -1 +
		// 0i.
		double val = Math.exp(re);
		re = val * Math.cos(im);
		im = val * Math.sin(im);
		return simplify(this);
	}

	@Override
	public BaseNumber pow(BaseNumber val) {
		switch (val.type) {
		case INVALID:
			put(val);
			put(this);
			return InvalidNumber.get();
		case INTEGER:
		case REAL:
		case COMPLEX:
		case CONSTANT:
		case MATRIX:
			break;
		default:
			throw new IllegalStateException();
		}
		// Computed as exp(val * ln this), so the result follows the principal branch of ln.
		return simplify(this.ln().mul(val).exp());
	}

	@Override
	public BaseNumber sqrt() {
		// Principal square root. tmp is the larger part in magnitude, and the other part is
		// im/(2*tmp). For -4+0i: tmp = sqrt((4+4)/2) = 2, re = 0/4 = 0 and im = 2, giving 2i. For
		// 3+4i: tmp = 2 and im = 4/4 = 1, giving 2+i.
		double tmp = Math.sqrt((Math.abs(re) + Math.sqrt(re * re + im * im)) / 2);
		if(re >= 0) {
			re = tmp;
			im = im / (2 * tmp);
		} else {
			re = Math.abs(im)/(2 * tmp);
			im = ((im >= 0) ? 1 : -1) * tmp;
		}
		return simplify(this);
	}

	@Override
	public BaseNumber root(BaseNumber val) {
		switch (val.type) {
		case INVALID:
			put(val);
			put(this);
			return InvalidNumber.get();
		case INTEGER:
			IntegerNumber vi = (IntegerNumber) val;
			// Polar form: the modulus is raised to 1/n and the principal angle is divided by n,
			// which gives the principal root only. For -8+0i with n = 3: theta = pi, length = 2,
			// so the result is 1 + 1.732i and not -2.
			double k = 1. / vi.value;
			double theta = Math.atan2(im, re);
			double length = Math.pow(Math.sqrt(re * re + im * im), k);
			theta *= k;
			re = length * Math.cos(theta);
			im = length * Math.sin(theta);
			put(val);
			return simplify(this);
		case REAL:
			RealNumber vr = (RealNumber) val;
			k = 1. / vr.value;
			theta = Math.atan2(im, re);
			length = Math.pow(Math.sqrt(re * re + im * im), k);
			theta *= k;
			re = length * Math.cos(theta);
			im = length * Math.sin(theta);
			put(val);
			return simplify(this);
		case COMPLEX:
			// A complex root index is computed as exp(ln(this) * (1/val)).
			return simplify(this.ln().mul(getOne().div(val)).exp());
		case CONSTANT:
			ConstantNumber vC = (ConstantNumber) val;
			k = 1. / vC.getValue();
			theta = Math.atan2(im, re);
			length = Math.pow(Math.sqrt(re * re + im * im), k);
			theta *= k;
			re = length * Math.cos(theta);
			im = length * Math.sin(theta);
			put(val);
			return simplify(this);
		case MATRIX:
			MatrixNumber m = (MatrixNumber) val;
			// Each element of the matrix is used as a root index applied to a fresh copy of this.
			// The receiver is released after the loop.
			for(int i = 0; i < m.value.length; ++i)
				m.value[i] = duplicate(this).root(m.value[i]);
			put(this);
			return simplify(m);
		}
		throw new IllegalStateException();
	}

	@Override
	public BaseNumber factorial() {
		// Lanczos approximation of Gamma(z + 1)
		this.add(getOne());
		BaseNumber x = duplicate(this).add(RealNumber.get(7.5));
		BaseNumber s1 = RealNumber.get(6.283185307179586).sqrt().div(duplicate(this));
		BaseNumber s2 = duplicate(x).pow(duplicate(this).add(RealNumber.get(0.5)));
		BaseNumber s3 = RealNumber.get(Math.E).pow(IntegerNumber.get(0).sub(x));
		BaseNumber t1 = RealNumber.get(676.5203681218851).div(duplicate(this).add(IntegerNumber.get(1)));
		BaseNumber t2 = RealNumber.get(-1259.1392167224028).div(duplicate(this).add(IntegerNumber.get(2)));
		BaseNumber t3 = RealNumber.get(771.3234287776531).div(duplicate(this).add(IntegerNumber.get(3)));
		BaseNumber t4 = RealNumber.get(-176.6150291621406).div(duplicate(this).add(IntegerNumber.get(4)));
		BaseNumber t5 = RealNumber.get(12.507343278686905).div(duplicate(this).add(IntegerNumber.get(5)));
		BaseNumber t6 = RealNumber.get(-0.13857109526572012).div(duplicate(this).add(IntegerNumber.get(6)));
		BaseNumber t7 = RealNumber.get(9.984369578019572E-6).div(duplicate(this).add(IntegerNumber.get(7)));
		BaseNumber t8 = RealNumber.get(1.5056327351493116E-7).div(duplicate(this).add(IntegerNumber.get(8)));
		// Sums the eight rational terms and the leading constant. The result is then multiplied by
		// the sqrt factor, the power term s2 and the exponential term s3.
		BaseNumber lsum = RealNumber.get(0.9999999999998099).add(
			t1.add(t2.add(t3.add(t4.add(t5.add(t6.add(t7.add(t8))))))));
		BaseNumber result = s1.mul(lsum).mul(s2).mul(s3);
		put(this);
		return simplify(result);
	}

	@Override
	public BaseNumber sin() {
		// On the imaginary axis, sin(iy) = i sinh(y), so only im changes.
		if(re == 0) {
			im = Math.sinh(im);
			return this;
		}
		// Uses sin(x+iy) = sin x cosh y + i cos x sinh y; tmp keeps the new real part until im has
		// been computed from the old re.
		double tmp = Math.sin(re) * Math.cosh(im);
		im = Math.cos(re) * Math.sinh(im);
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber cos() {
		if(re == 0) {
			// cos(iy) = cosh(y) is real, so a RealNumber is returned and the receiver is released.
			RealNumber ret = RealNumber.get(Math.cosh(im));
			put(this);
			return simplify(ret);
		}
		double tmp = Math.cos(re) * Math.cosh(im);
		im = -Math.sin(re) * Math.sinh(im);
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber tan() {
		if(re == 0) {
			im = Math.tanh(im);
			return this;
		}
		// Uses tan(x+iy) = (sin 2x + i sinh 2y) / (cos 2x + cosh 2y), so a single shared
		// denominator serves both parts.
		double re2 = 2 * re;
		double im2 = 2 * im;
		double re3 = Math.cos(re2) + Math.cosh(im2);
		re = Math.sin(re2) / re3;
		im = Math.sinh(im2) / re3;
		return simplify(this);
	}

	@Override
	public BaseNumber cot() {
		if(re == 0) {
			// On the imaginary axis, cot(iy) = -i coth(y), which is written here as sinh(2y)/(1 -
			// cosh(2y)). y = 0 gives 0/0.
			double im2 = 2 * im;
			im = Math.sinh(im2) / (1 - Math.cosh(im2));
			return this;
		}
		double re2 = 2 * re;
		double im2 = 2 * im;
		double re3 = Math.cos(re2) - Math.cosh(im2);
		re = -Math.sin(re2) / re3;
		im = Math.sinh(im2) / re3;
		return simplify(this);
	}

	@Override
	public BaseNumber sec() {
		if(re == 0) {
			// sec(iy) = 1/cosh(y), written with double-angle terms; the result is real, so a
			// RealNumber replaces the receiver.
			RealNumber ret = RealNumber.get(2 * Math.cosh(im) / (Math.cosh(2 * im) + 1));
			put(this);
			return simplify(ret);
		}
		double re3 = Math.cos(2 * re) + Math.cosh(2 * im);
		double tmp = 2 * Math.cos(re) * Math.cosh(im) / re3;
		im = 2 * Math.sin(re) * Math.sinh(im) / re3;
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber csc() {
		if(re == 0) {
			// csc(iy) = -i csch(y), expressed with the double-angle identity.
			im = 2 * Math.sinh(im) / (1 - Math.cosh(2 * im));
			return this;
		}
		double re3 = Math.cos(2 * re) - Math.cosh(2 * im);
		double tmp = -2 * Math.sin(re) * Math.cosh(im) / re3;
		im = 2 * Math.cos(re) * Math.sinh(im) / re3;
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber asin() {
		if(re == 0) {
			// On the imaginary axis, asin(iy) = i asinh(y), computed as ln(y + sqrt(y^2+1)).
			im = Math.log(im + Math.sqrt(im * im + 1));
			return this;
		}
		// a + bi is 1 - z^2. The following half-angle square root puts its real part in d and its
		// imaginary part in c, using the same branch rule as sqrt.
		double a = 1 - re * re + im * im;
		double b = -2 * re * im;
		double r = Math.sqrt((Math.abs(a) + Math.sqrt(a * a + b * b)) / 2);
		double c, d;
		if(a >= 0) {
			c = b/(2 * r);
			d = r;
		} else {
			d = Math.abs(b)/(2 * r);
			c = ((b >= 0) ? 1 : -1) * r;
		}
		// x + iy is iz + sqrt(1 - z^2). The result is -i times its logarithm, so the argument
		// becomes re and minus the log-modulus becomes im.
		double x = d - im;
		double y = re + c;
		a = x * x + y * y;
		b = Math.atan2(y, x);
		a = Math.log(a) * 0.5;
		re = b;
		im = -a;
		return simplify(this);
	}

	@Override
	public BaseNumber acos() {
		if(re == 0) {
			re = Math.PI * 0.5;
			im = -Math.log(im + Math.sqrt(im * im + 1));
			return this;
		}
		double a = 1 - re * re + im * im;
		double b = -2 * re * im;
		double r = Math.sqrt((Math.abs(a) + Math.sqrt(a * a + b * b)) / 2);
		double c, d;
		if(a >= 0) {
			c = b/(2 * r);
			d = r;
		} else {
			d = Math.abs(b)/(2 * r);
			c = ((b >= 0) ? 1 : -1) * r;
		}
		// Forms z + i*sqrt(1 - z^2) and returns -i times its logarithm, which is the principal
		// acos.
		c = re - c;
		d = im + d;
		a = c * c + d * d;
		b = Math.atan2(d, c);
		a = Math.log(a) * 0.5;
		re = b;
		im = -a;
		return simplify(this);
	}

	@Override
	public BaseNumber atan() {
		if(re == 0) {
			double cc;
			// atan(iy) = i atanh(y). At y = +-1 this has a pole, so the result is invalid.
			if(im == 1 || im == -1) {
				put(this);
				return InvalidNumber.get();
			}
			if(im > -1 && im < 1) {
				cc = im + 1;
				im = 1 - im;
				im = Math.log(cc) * 0.5 - Math.log(im) * 0.5;
				return this;
			}
			// For |y| > 1 the logs of the squares keep the arguments positive, and the real part
			// becomes +-pi/2 depending on the sign of the new im.
			cc = im + 1;
			im = 1 - im;
			im = Math.log(cc * cc) * 0.25 - Math.log(im * im) * 0.25;
			re = (im > 0) ? Math.PI * 0.5 : -Math.PI * 0.5;
			return this;
		}
		double a = re * re;
		double c = im + 1;
		double d = 1 - im;
		// Uses atan z = (ln(1+iz) - ln(1-iz)) / (2i), expanded into separate atan2 and log terms
		// for each part.
		re = Math.atan2(re, d) * 0.5 - Math.atan2(-re, c) * 0.5;
		im = Math.log(c * c + a) * 0.25 - Math.log(a + d * d) * 0.25;
		return simplify(this);
	}

	@Override
	public BaseNumber acot() {
		if(re == 0) {
			double cc;
			if(im == -1 || im == 1) {
				put(this);
				return InvalidNumber.get();
			}
			// On the imaginary axis, acot(iy) is handled as atan of 1/(iy), so the |y| ranges swap
			// relative to atan.
			if(im < -1 || im > 1) {
				cc = 1 / im;
				im = Math.log(1 - cc) * 0.5 - Math.log(cc + 1) * 0.5;
				return this;
			}
			cc = 1 / im;
			double cc2 = cc + 1;
			cc = 1 - cc;
			re = (im > 0) ? -Math.PI * 0.5 : Math.PI * 0.5;
			im = Math.log(cc * cc) * 0.25 - Math.log(cc2 * cc2) * 0.25;
			return this;
		}
		double a = re * re;
		// a, b and c are built from 1/z = (re - i im)/|z|^2, and the general atan formula is then
		// applied to that reciprocal.
		a /= (a + im * im) * (a + im * im);
		double b = im / (re * re + im * im);
		double c = re / (re * re + im * im);
		double d = b + 1;
		b = 1 - b;
		re = Math.atan2(c, d) * 0.5 - Math.atan2(-c, b) * 0.5;
		im = Math.log(b * b + a) * 0.25 - Math.log(a + d * d) * 0.25;
		return simplify(this);
	}

	@Override
	public BaseNumber asec() {
		double a,b,c,d;
		if(re == 0) {
			// On the imaginary axis the result is pi/2 plus i times asinh(1/y).
			a = 1 / im;
			im = Math.log(a + Math.sqrt(a * a + 1));
			re = Math.PI * 0.5;
			return this;
		}
		// After this line, a is |z|^4. b + ci is 1 - 1/z^2, and its square root goes to r + di
		// with the same branch rule as sqrt.
		a = re * re + im * im;
		a *= a;
		b = im * im / a - re * re / a + 1;
		c = 2 * re * im / a;
		double r = Math.sqrt((Math.abs(b) + Math.sqrt(b * b + c * c)) / 2);
		d = 0;
		if(b >= 0) {
			d = c/(2 * r);
		} else {
			d = ((c >= 0) ? 1 : -1) * r;
			r = Math.abs(c) / (2 * r);
		}
		// Adds i/z to the root, takes the logarithm, and returns pi/2 minus asin(1/z).
		a = im / (re * re + im * im) + r;
		b = re / (re * re + im * im) + d;
		c = a * a + b * b;
		b = Math.atan2(b, a);
		a = Math.log(c) * 0.5;
		re = Math.PI * 0.5 - b;
		im = a;
		return simplify(this);
	}

	@Override
	public BaseNumber acsc() {
		double a,b,c,d;
		if(re == 0) {
			a = 1 / im;
			im = -Math.log(a + Math.sqrt(a * a + 1));
			return this;
		}
		// This is the same construction as asec. The result is asin(1/z) itself, so there is no
		// pi/2 offset.
		a = re * re + im * im;
		a *= a;
		b = im * im / a - re * re / a + 1;
		c = 2 * re * im / a;
		double r = Math.sqrt((Math.abs(b) + Math.sqrt(b * b + c * c)) / 2);
		d = 0;
		if(b >= 0) {
			d = c/(2 * r);
		} else {
			d = ((c >= 0) ? 1 : -1) * r;
			r = Math.abs(c) / (2 * r);
		}
		a = im / (re * re + im * im) + r;
		b = re / (re * re + im * im) + d;
		c = a * a + b * b;
		b = Math.atan2(b, a);
		a = Math.log(c) * 0.5;
		re = b;
		im = -a;
		return simplify(this);
	}

	@Override
	public BaseNumber sinh() {
		// sinh(iy) = i sin(y), so only im changes.
		if(re == 0) {
			im = Math.sin(im);
			return this;
		}
		double tmp = Math.sinh(re) * Math.cos(im);
		im = Math.cosh(re) * Math.sin(im);
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber cosh() {
		if(re == 0) {
			// cosh(iy) = cos(y) is real, so the receiver is released and a RealNumber is returned.
			RealNumber ret = RealNumber.get(Math.cos(im));
			put(this);
			return simplify(ret);
		}
		double tmp = Math.cosh(re) * Math.cos(im);
		im = Math.sinh(re) * Math.sin(im);
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber tanh() {
		if(re == 0) {
			im = Math.tan(im);
			return this;
		}
		double re2 = 2 * re;
		double im2 = 2 * im;
		// Uses tanh(x+iy) = (sinh 2x + i sin 2y) / (cosh 2x + cos 2y).
		double re3 = Math.cosh(re2) + Math.cos(im2);
		re = Math.sinh(re2) / re3;
		im = Math.sin(im2) / re3;
		return simplify(this);
	}

	@Override
	public BaseNumber coth() {
		if(re == 0) {
			// coth(iy) = -i cot(y). y = 0 gives a division by zero.
			im = -Math.cos(im) / Math.sin(im);
			return this;
		}
		double re2 = 2 * re;
		double im2 = 2 * im;
		double re3 = Math.cos(im2) - Math.cosh(re2);
		re = -Math.sinh(re2) / re3;
		im = Math.sin(im2) / re3;
		return simplify(this);
	}

	@Override
	public BaseNumber sech() {
		if(re == 0) {
			// sech(iy) = 1/cos(y), which is real.
			RealNumber ret = RealNumber.get(1 / Math.cos(im));
			put(this);
			return simplify(ret);
		}
		double re3 = Math.cosh(2 * re) + Math.cos(2 * im);
		double tmp = 2 * Math.cosh(re) * Math.cos(im) / re3;
		im = -2 * Math.sinh(re) * Math.sin(im) / re3;
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber csch() {
		if(re == 0) {
			// csch(iy) = -i / sin(y).
			im = -1 / Math.sin(im);
			return this;
		}
		double re3 = Math.cos(2 * im) - Math.cosh(2 * re);
		double tmp = -2 * Math.sinh(re) * Math.cos(im) / re3;
		im = 2 * Math.cosh(re) * Math.sin(im) / re3;
		re = tmp;
		return simplify(this);
	}

	@Override
	public BaseNumber asinh() {
		if(re == 0) {
			double cc;
			// asinh(iy) for |y| > 1 leaves the imaginary axis. The real part is +-ln(|y| +
			// sqrt(y^2-1)) and the imaginary part is +-pi/2. For |y| <= 1 it stays i*asin(y).
			if(im > 1) {
				cc = Math.sqrt(im * im - 1) + im;
				re = Math.log(cc);
				im = Math.PI * 0.5;
				return this;
			} else if(im < -1) {
				cc = Math.sqrt(im * im - 1) - im;
				re = -Math.log(cc);
				im = -Math.PI * 0.5;
				return this;
			} else {
				im = Math.asin(im);
				return this;
			}
		}
		// a + bi is z^2 + 1. Its square root (c + di) plus z is passed through the principal
		// logarithm.
		double a = re * re - im * im + 1;
		double b = 2 * re * im;
		double r = Math.sqrt((Math.abs(a) + Math.sqrt(a * a + b * b)) / 2);
		double c, d;
		if(a >= 0) {
			c = r;
			d = b/(2 * r);
		} else {
			c = Math.abs(b)/(2 * r);
			d = ((b >= 0) ? 1 : -1) * r;
		}
		c += re;
		d += im;
		a = c * c + d * d;
		b = Math.atan2(d, c);
		a = Math.log(a) * 0.5;
		re = a;
		im = b;
		return simplify(this);
	}

	@Override
	public BaseNumber acosh() {
		double a,b,c,d,r,s;
		if(re == 0) {
			// Specialisation of the general path below for re = 0: r + ci and d + ai are the
			// square roots of 1+iy and -1+iy. The imaginary part is fixed at +-pi/2 depending on
			// the sign of y.
			a = Math.sqrt(im * im + 1);
			r = Math.sqrt((a + 1) / 2);
			c = im / (2 * r);
			d = Math.sqrt((a + 1) / 2);
			b = Math.abs(im)/(2 * d);
			a = ((im >= 0) ? 1 : -1) * d;
			s = r * b - c * a;
			b = r * a + c * b + im;
			a = s * s + b * b;
			re = Math.log(a) * 0.5;
			im = (im > 0) ? Math.PI * 0.5 : -Math.PI * 0.5;
			return this;
		}
		// Uses acosh z = ln(z + sqrt(z+1) sqrt(z-1)). r + si is sqrt(z+1) and d + ci is sqrt(z-1),
		// and both use the half-angle branch rule.
		a = re + 1;
		b = im * im;
		r = Math.sqrt((Math.abs(a) + Math.sqrt(a * a + b)) / 2);
		if(a >= 0) {
			s = im / (2 * r);
		} else {
			c = Math.abs(im)/(2 * r);
			s = ((im >= 0) ? 1 : -1) * r;
			r = c;
		}
		a = re - 1;
		d = Math.sqrt((Math.abs(a) + Math.sqrt(a * a + b)) / 2);
		if(a >= 0) {
			c = im / (2 * d);
		} else {
			c = ((im >= 0) ? 1 : -1) * d;
			d = Math.abs(im)/(2 * d);
		}
		re = r * d - s * c + re;
		im = r * c + s * d + im;
		a = re * re + im * im;
		b = Math.atan2(im, re);
		a = Math.log(a) * 0.5;
		re = a;
		im = b;
		return simplify(this);
	}

	@Override
	public BaseNumber atanh() {
		if(re == 0) {
			// atanh(iy) = i atan(y).
			im = Math.atan(im);
			return this;
		}
		double a = im * im;
		// Uses atanh z = (ln(1+z) - ln(1-z)) / 2, with c = 1+re and d = 1-re feeding the
		// log-modulus and atan2 terms.
		double c = re + 1;
		double d = 1 - re;
		re = Math.log(c * c + a) * 0.25 - Math.log(a + d * d) * 0.25;
		im = Math.atan2(im, c) * 0.5 - Math.atan2(-im, d) * 0.5;
		return simplify(this);
	}

	@Override
	public BaseNumber acoth() {
		if(re == 0) {
			// acoth(iy) = -i atan(1/y).
			im = -Math.atan(1 / im);
			return this;
		}
		double a = re * re;
		double b = im * im;
		double c = a + b;
		// The atanh formula is applied to 1/z, whose real part is re/|z|^2 and whose imaginary
		// part is -im/|z|^2.
		double d = re / c + 1;
		a = 1 - re / c;
		b = im / c;
		c = im * im / (c * c);
		re = Math.log(d * d + c) * 0.25 - Math.log(c + a * a) * 0.25;
		im = Math.atan2(-b, d) * 0.5 - Math.atan2(b, a) * 0.5;
		return simplify(this);
	}

	@Override
	public BaseNumber asech() {
		double a,b,c,d,r,s;
		if(re == 0) {
			// Pure-imaginary case of the general formula below. b is 1/y, and the imaginary part
			// is fixed at -+pi/2 by the sign of y.
			c = im * im;
			b = im / c;
			a = Math.sqrt((Math.sqrt(1 + b * b) + 1) / 2);
			r = Math.abs(-b)/(2 * a);
			s = ((-b >= 0) ? 1 : -1) * a;
			d = -b / (2 * a);
			c = r * a - s * d;
			d = r * d + s * a - b;
			c = c * c + d * d;
			re = Math.log(c) * 0.5;
			im = (im > 0) ? -Math.PI * 0.5 : Math.PI * 0.5;
			return simplify(this);
		}
		a = re * re + im * im;
		// p - iq is 1/z. The result is ln(1/z + sqrt(1/z - 1) sqrt(1/z + 1)), with u + vi and d +
		// vi being the two radicands.
		double p = re / a;
		double q = im / a;
		double u = p - 1;
		double v = -q;
		d = 1 + p;
		c = v * v;
		// r + s*i = sqrt(u + v*i)
		r = Math.sqrt((Math.abs(u) + Math.sqrt(u * u + c)) / 2);
		if(u >= 0) {
			s = v / (2 * r);
		} else {
			b = Math.abs(v)/(2 * r);
			s = ((v >= 0) ? 1 : -1) * r;
			r = b;
		}
		// a + b*i = sqrt(d + v*i)
		a = Math.sqrt((Math.abs(d) + Math.sqrt(d * d + c)) / 2);
		if(d >= 0) {
			b = v / (2 * a);
		} else {
			b = ((v >= 0) ? 1 : -1) * a;
			a = Math.abs(v)/(2 * a);
		}
		c = r * a - s * b + p;
		d = r * b + s * a - q;
		re = Math.log(c * c + d * d) * 0.5;
		im = Math.atan2(d, c);
		return simplify(this);
	}

	@Override
	public BaseNumber acsch() {
		double a,b,c,d;
		if(re == 0) {
			// For 0 < |y| < 1 the result leaves the imaginary axis, with imaginary part -+pi/2.
			// Otherwise it is -i asin(1/y). y = 0 divides by zero.
			if(im > 0 && im < 1) {
				a = 1 / im;
				re = -Math.log(a + Math.sqrt(a * a - 1));
				im = -Math.PI * 0.5;
				return this;
			} else if(im > -1 && im < 0) {
				a = 1 / -im;
				re = Math.log(a + Math.sqrt(a * a - 1));
				im = Math.PI * 0.5;
				return this;
			} else {
				im = -Math.asin(1 / im);
				return this;
			}
		}
		// a is |z|^4 and b + ci is 1/z^2 + 1. Its square root goes to d + ai, 1/z is added, and
		// the principal logarithm is taken.
		a = re * re + im * im;
		a *= a;
		b = re * re / a - im * im / a + 1;
		c = -2 * re * im / a;
		d = Math.sqrt((Math.abs(b) + Math.sqrt(b * b + c * c)) / 2);
		a = 0;
		if(b >= 0) {
			a = c / (2 * d);
		} else {
			a = ((c >= 0) ? 1 : -1) * d;
			d = Math.abs(c) / (2 * d);
		}
		c = d + re / (re * re + im * im);
		b = a - im / (re * re + im * im);
		re = Math.log(c * c + b * b) * 0.5;
		im = Math.atan2(b, c);
		return simplify(this);
	}

	@Override
	public BaseNumber and(BaseNumber val) {
		// Bitwise operations have no meaning for complex values, so both operands are released and
		// an invalid number is returned. The same holds for or, xor, not, shl and shr.
		put(this);
		put(val);
		return InvalidNumber.get();
	}

	@Override
	public BaseNumber or(BaseNumber val) {
		put(this);
		put(val);
		return InvalidNumber.get();
	}

	@Override
	public BaseNumber xor(BaseNumber val) {
		put(this);
		put(val);
		return InvalidNumber.get();
	}

	@Override
	public BaseNumber not() {
		put(this);
		return InvalidNumber.get();
	}

	@Override
	public BaseNumber shl(BaseNumber val) {
		put(this);
		put(val);
		return InvalidNumber.get();
	}

	@Override
	public BaseNumber shr(BaseNumber val) {
		put(this);
		put(val);
		return InvalidNumber.get();
	}

	@Override
	public BaseNumber det() {
		// A scalar is treated as a 1x1 matrix: det, trace and transpose return the value itself,
		// adjugate and rank return 1, and gauss returns 0.
		return this;
	}

	@Override
	public BaseNumber adjugate() {
		put(this);
		return IntegerNumber.get(1);
	}

	@Override
	public BaseNumber trace() {
		return this;
	}

	@Override
	public BaseNumber gauss() {
		put(this);
		return IntegerNumber.get(0);
	}

	@Override
	public BaseNumber transpose() {
		return this;
	}

	@Override
	public BaseNumber rank() {
		put(this);
		return IntegerNumber.get(1);
	}

	@Override
	public BaseNumber inv() {
		// The reciprocal is computed by dividing the integer 1 by this, which consumes this.
		return IntegerNumber.get(1).div(this);
	}

	@Override
	public BaseNumber toRadians(AngleType angle) {
		// Radians need no scaling. Other units multiply both parts by the unit's conversion
		// factor.
		if(angle == AngleType.RAD) return this;
		re *= angle.toValue;
		im *= angle.toValue;
		return simplify(this);
	}

	@Override
	public BaseNumber fromRadians(AngleType angle) {
		if(angle == AngleType.RAD) return this;
		re *= angle.fromValue;
		im *= angle.fromValue;
		return simplify(this);
	}
}
