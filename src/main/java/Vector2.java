/**
 * A fixed-point 2D vector. length takes FixedMath.sqrt of the summed squares, and normalizeInto
 * divides each component by that length, so the source and destination may be the same object.
 */
public final class Vector2 {

	public Vector2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vector2() {}
	
	public static int length(Vector2 v) {
		return FixedMath.sqrt(FixedMath.mul(v.x, v.x) + FixedMath.mul(v.y, v.y));
	}
	
	public static void normalizeInto(Vector2 retval, Vector2 v) {
		int k = length(v);
		retval.x = FixedMath.div(v.x, k);
		retval.y = FixedMath.div(v.y, k);
	}

    int x, y;
}
