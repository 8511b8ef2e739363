/*
 * Runs SpriteAnimator through its flag combinations and records the frame after each update.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Animation frames, one a tick here: once, looped, reversed and back and forth.
public class SpriteAnimatorTest {

    SpriteAnimator animator = new SpriteAnimator(0, 0);

    /**
     * The duration passed to init and the step passed to update are both 65536, so each update
     * advances one frame; seen[0] is the frame right after init.
     */
    int[] frames(int first, int count, int flags, int ticks) {
        animator.init(first, count, 65536, flags);
        int[] seen = new int[ticks + 1];
        seen[0] = animator.frame;
        for (int i = 1; i <= ticks; i++) {
            animator.update(65536);
            seen[i] = animator.frame;
        }
        return seen;
    }

    @Test
    public void onceStopsOnTheLastFrame() {
        assertArrayEquals(new int[] { 2, 3, 4, 4, 4 }, frames(2, 3, SpriteAnimator.FLAG_NONE, 4));
        assertTrue(animator.finished);
    }

    @Test
    public void loopStartsOver() {
        assertArrayEquals(new int[] { 0, 1, 2, 0, 1, 2, 0 }, frames(0, 3, SpriteAnimator.FLAG_LOOP, 6));
        assertFalse(animator.finished);
    }

    @Test
    public void reverseRunsFromTheLastFrame() {
        // Reverse starts on first + count - 1, here 4, and counts down to 0, where it stops.
        assertArrayEquals(new int[] { 4, 3, 2, 1, 0, 0 }, frames(0, 5, SpriteAnimator.FLAG_REVERSE, 5));
        assertTrue(animator.finished);
    }

    @Test
    public void pingPongGoesThereAndBack() {
        // With loop, ping-pong turns at the last frame and again at the first and keeps going.
        assertArrayEquals(new int[] { 0, 1, 2, 3, 2, 1, 0, 1 },
                frames(0, 4, SpriteAnimator.FLAG_PINGPONG | SpriteAnimator.FLAG_LOOP, 7));
        assertArrayEquals(new int[] { 0, 1, 2, 3, 2, 1, 1 }, frames(0, 4, SpriteAnimator.FLAG_PINGPONG, 6));
    }
}
