/*
 * Checks the 16.16 helpers against hand-worked values: rounding direction, long intermediates and
 * angle reduction.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// 16.16 fixed point as the physics uses it.
public class FixedMathTest {

    @Test
    public void arithmetic() {
        assertEquals(7 << 16, FixedMath.toFixed(7));
        // -65536 - 32768 is -98304, which is -1.5; the arithmetic shift floors it to -2 rather
        // than truncating to -1.
        assertEquals(-2, FixedMath.toInt(-65536 - 65536 / 2));
        assertEquals(3 << 15, FixedMath.mul(3 << 16, 1 << 15));
        assertEquals(-3 << 15, FixedMath.mul(-3 << 16, 1 << 15));
        assertEquals(1 << 15, FixedMath.div(458752 / 2, 458752));
        // The raw product, 15728640 × 131072, is past int range; only the long multiply in mul
        // keeps it.
        assertEquals("large values keep their precision", 480 << 16, FixedMath.mul(240 << 16, 2 << 16));
        assertEquals(2 << 16, FixedMath.sqrt(4 << 16));
        // The exact root is about 92681.9; the int cast truncates.
        assertEquals(92681, FixedMath.sqrt(2 << 16));
        assertEquals(0, FixedMath.sqrt(0));
    }

    @Test
    public void sineAndCosineOfWholeDegrees() {
        assertEquals(0, FixedMath.sin(0));
        assertEquals(32768, FixedMath.sin(30));
        assertEquals(65536, FixedMath.sin(90));
        assertEquals(0, FixedMath.cos(90));
        assertEquals(-65536, FixedMath.cos(180));
        assertEquals(-65536, FixedMath.sin(-90));
        assertEquals("any int", FixedMath.sin(30), FixedMath.sin(30 + 360 * 100000));
        assertEquals(56756, FixedMath.cos(30));
    }
}
