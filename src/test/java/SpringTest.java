import static org.junit.Assert.*;

import org.junit.Test;

// The rhythm meter: a tap pushes most in the middle of the bar and brakes when the speed is
// already past what the tap is worth; the line bounces between the bar's ends.
public class SpringTest {

    Spring meter = new Spring();

    {
        // reset sets limit, maxVelocity and the other starting values that the tests read.
        meter.reset();
    }

    @Test
    public void aTapPushesMostInTheMiddleAndBrakesAtSpeed() {
        meter.offset = 32768;
        meter.computeForce();
        // At the middle of the bar, 0.5, the tap is worth 32768.
        assertEquals(32768, meter.force);
        meter.offset = 0;
        meter.computeForce();
        assertEquals("at the end of the bar", 0, meter.force);
        meter.offset = 16384;
        // At a quarter of the bar and already at the limit, the tap brakes by -16384.
        meter.velocity = meter.limit;
        meter.computeForce();
        assertEquals("too fast for an early tap", -16384, meter.force);
    }

    @Test
    public void stepAppliesTheForceWithinItsBounds() {
        int velocity = meter.velocity;
        meter.force = 1000;
        // The whole force goes into the velocity in one step, and the force is then cleared.
        meter.step(65536);
        assertEquals(velocity + 1000, meter.velocity);
        assertEquals("the force is used once", 0, meter.force);
        meter.force = -meter.limit;
        meter.step(65536);
        // The velocity does not go below 0.
        assertEquals(0, meter.velocity);
        meter.force = meter.maxVelocity + 5000;
        meter.offset = 0;
        // step(0) does not move the line, but it still caps the velocity. The 5000 above
        // maxVelocity goes to offsetSpeed, which starts at 65536.
        meter.step(0);
        assertEquals(meter.maxVelocity, meter.velocity);
        assertEquals("the excess speeds the line up", 65536 + 5000, meter.offsetSpeed);
    }

    @Test
    public void theLineBouncesBetweenTheEnds() {
        // Moving past an end stops the line on that end and turns it round.
        meter.offset = 60000;
        meter.step(16384);
        assertEquals(65536, meter.offset);
        assertEquals(-1, meter.direction);
        meter.offset = 1000;
        meter.step(16384);
        assertEquals(0, meter.offset);
        assertEquals(1, meter.direction);
    }
}
