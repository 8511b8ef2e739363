/**
 * Moves a position toward a target at a limited speed and advances a frame index through a range,
 * all in fixed point. update(tick) clamps each move to maxStep*tick and snaps to the target once
 * it is within reach; it measures from previous instead of position when usePrevious is set. The
 * frame part adds speed*tick to frameTime and maps it to a frame through the loop, reverse and
 * ping-pong flags that init sets. init must run before frames are meaningful.
 */
public final class SpriteAnimator {
	
	public SpriteAnimator(int x, int y) {
        target = new Vector2();        
        delta = new Vector2();
        speed = 65536;
        position = new Vector2(x, y);
        previous = new Vector2(x, y);
	}

	public final void init(int first, int count, int animSpeed, int animFlags) {
		firstFrame = (byte) first;
		frameCount = (byte) count;
		speed = animSpeed;
		flags = (byte) animFlags;
		frameTime = 0;
		if((flags & FLAG_PINGPONG) == FLAG_PINGPONG) {
			// Ping-pong doubles the range without repeating the turning frames: a count of 4 plays
			// offsets 0,1,2,3,2,1.
			frameCount = (byte) (count * 2 - 2);
			pingPongSplit = (byte) count;
		}
		if((flags & FLAG_REVERSE) == FLAG_REVERSE) {
			// Reverse starts on the last frame of the range.
			frame = firstFrame + frameCount - 1;
		} else {
			frame = firstFrame;
		}
		finished = false;
	}

	public final void update(int tick) {
		if(usePrevious) {
			delta.x = target.x - previous.x;
			delta.y = target.y - previous.y;
		} else {
			delta.x = target.x - position.x;
			delta.y = target.y - position.y;
		}
		if(delta.x == 0 && delta.y == 0) {
			position.x = target.x;
			position.y = target.y;
		} else {
            int dlen = Vector2.length(delta);
            int maxdist = FixedMath.mul(maxStep, tick);
			// Inside a nonzero minDistance the sprite does not move at all.
			if(minDistance != 0 && dlen < minDistance) {
				delta.x = 0;
				delta.y = 0;
			} else if(dlen > maxdist) {
				// The direction is normalized and then scaled to maxdist, so each tick covers at
				// most maxStep*tick.
				Vector2.normalizeInto(delta, delta);
                int i = FixedMath.mul(delta.x, maxdist);
                int j = FixedMath.mul(delta.y, maxdist);
				position.x += i;
				position.y += j;
			} else {
				position.x = target.x;
				position.y = target.y;
			}
		}
		// A range with no frames shows firstFrame and counts as finished at once.
		if(frameCount == 0) {
			frame = firstFrame;
			finished = true;
			return;
		} else if(!finished) {
			frameTime += FixedMath.mul(speed, tick);
			// Looping wraps the time: 4.5 against a count of 4 becomes 0.5. Otherwise it holds on
			// the last offset and sets finished.
			if(frameTime >= FixedMath.toFixed(frameCount)) {
				if((flags & FLAG_LOOP) == FLAG_LOOP) {
					frameTime = frameTime % FixedMath.toFixed(frameCount);
				} else {
					frameTime = FixedMath.toFixed(frameCount - 1);
					finished = true;
				}
			}
		}
		int offset = FixedMath.toInt(frameTime);
		if((flags & FLAG_PINGPONG) == FLAG_PINGPONG && offset >= pingPongSplit) {
			// Ping-pong offsets past the split fold back: with a split of 4 and a count of 6,
			// offset 5 becomes 1.
			offset = frameCount - offset;
		}
		if((flags & FLAG_REVERSE) == FLAG_REVERSE) {
			// Reverse mirrors the offset from the range's last frame.
			frame = (firstFrame + frameCount - 1) - offset;
		} else {
			frame = firstFrame + offset;
		}
	}
	
	static byte FLAG_NONE = 0x0;
	static byte FLAG_LOOP = 0x1;
	static byte FLAG_REVERSE = 0x2;
	static byte FLAG_PINGPONG = 0x4;
	byte firstFrame;
	byte frameCount;
	boolean finished;
	int frame;
	int frameTime;
	int speed;
	byte flags;
	Vector2 position;
	Vector2 previous;
    Vector2 delta;
    Vector2 target;
	boolean usePrevious;
	byte pingPongSplit;
	int maxStep;
	int minDistance;
}
