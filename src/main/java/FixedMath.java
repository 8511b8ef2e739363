// 16.16 fixed point: the upper 16 bits hold the whole part, the lower 16 bits the fraction.
public final class FixedMath {

    public static int toFixed(int i) {
        return i << 16;
    }

    public static int toInt(int f) {
        return f >> 16;
    }

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    // Square root of a fixed value, as a fixed value.
    public static int sqrt(int f) {
        if (f <= 0)
            return 0;
        return (int) Math.sqrt((double) f * 65536.0);
    }

    // Sine and cosine of an angle in whole degrees, any int.
    public static int sin(int degrees) {
        return toFixedFraction(Math.sin(Math.toRadians(degrees % 360)));
    }

    public static int cos(int degrees) {
        return toFixedFraction(Math.cos(Math.toRadians(degrees % 360)));
    }

    private static int toFixedFraction(double value) {
        return (int) Math.floor(value * 65536.0 + 0.5);
    }
}
