/**
 * Runs a 16.16 fixed-point simulation of a velocity driven by a force, alongside an offset that
 * oscillates. reset sets the start state. computeForce derives the force from how far offset lies
 * from 0.5 and from the velocity. step(k) adds that force to velocity, integrates travel over time
 * k, caps velocity at maxVelocity by moving the excess into offsetSpeed, and bounces offset
 * between 0 and 1.0. computeForce must run before each step, because step consumes and clears
 * force.
 */
final class Spring {

    public Spring() {
        limit = 524288;
        maxVelocity = 458752;
    }

    final void computeForce() {
        int j = Math.abs(offset - 32768);
        int k = 32768 - j;
        if((FixedMath.div(velocity, limit) >> 1) > k) {
            k *= -1;
        }
        force = k;
    }
    
    final void reset() {
        force = 0;
        velocity = limit / 3;
        travel = 0;
        offset = 0;
        direction = 1;
        offsetSpeed = 65536;
    }

    final void step(int k) {
        velocity += force;
        if(velocity < 0)
            velocity = 0;
        if(velocity > maxVelocity) {
            offsetSpeed += velocity - maxVelocity;
            velocity = maxVelocity;
        }
        travel += FixedMath.mul(velocity, k);
        force = 0;
        // Offset bounces between 0 and 1.0 in 16.16 fixed point.
        offset += direction * FixedMath.mul(offsetSpeed, k);
        if(offset > 65536) {
            offset = 0x10000;
            direction *= -1;
        }
        if(offset < 0) {
            offset = 0;
            direction *= -1;
        }
    }

    int limit;
    int maxVelocity;
    int velocity;
    int travel;
    int offset;
    int force;
    int direction;
    int offsetSpeed;
}
