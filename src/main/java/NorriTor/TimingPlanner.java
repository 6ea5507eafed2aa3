package NorriTor;

/**
 * Lays out 44 slots ahead of the car's current tick, then turns them into per-slot heights and
 * left/right edge distances.
 */
public final class TimingPlanner {
	private byte flags[];
	Car source;
	Segment segments[];
	int heights[];
	int tick;
	int startTick;
	int leftOffsets[];
	int rightOffsets[];
	int offset; 
	private int tickStamps[];
	int segmentIndex;
	public TimingPlanner(GameScreen screen) {
		flags = new byte[44];
		heights = new int[44];
		leftOffsets = new int[44];
		rightOffsets = new int[44];
		tickStamps = new int[44]; 
		reset();
	}
	public final void reset() {
		segmentIndex = 0;
		offset = 0;
		for(int i = 0; i < flags.length; i++) {
			flags[i] = 0;
			heights[i] = 0;
			leftOffsets[i] = 0;
			rightOffsets[i] = 0;
			tickStamps[i] = -1;
		}
	}
	final void setOffset(int i) {
		offset = i;
	}
	/**
	 * Needs source and segments set first. Nearer ticks get more slots: 10, 10, 5, 3, 2, 2, then 1
	 * each, so 6 ticks fill 32 slots and the last 12 get one each.
	 */
	public final void fillSchedule() {
		startTick = source.trackLap;
		tick = startTick;
		int si = segmentIndex;
		int e = 0;
		int db = 10;
		int c = 0;
		int dc = 0;
		for(;;) {
			// Past the last segment it wraps to segment 0 and restarts the tick count at 0.
			if(tick > segments[si].distance) {
				si++;
				if(si >= segments.length) {
					si = 0;
					tick = 0;
				}
			}
			for(int d = 0; d < db; d++) {
				// Only the first slot of a tick carries the segment type; the rest stay 0.
				if(c == 0) {
					flags[e] = segments[si].curve;
					tickStamps[e] = tick;
					c = 1;
				} else {
					flags[e] = 0;
				}
				e++;
				if(e >= 44) {
					break;
				}
			}
			if(e >= 44) {
				break;
			}
			tick++;
			dc++;
			if(dc > 0) {
				db = 10 / dc;
			}
			if(db <= 0) {
				db = 1;
			}
			c = 0;
		}
	}
	/**
	 * With offset 0 both edges sit |200 - 4*i| from x 88, narrowing from 200 at slot 0 to 28 at
	 * slot 43.
	 */
	final void computeCurve() {
		int ti = 88;
		int al = -112 + offset;
		int ar = 288 + offset;
		int bl = 0;
		int bs = 0;
		for(int i = 0; i < 44; i++) {
			bs += flags[i];
			// The divisor runs from 45 down to 2, so it is never zero.
			ti += bs / (45 - bl);
			heights[i] = ti;
			int q = (bl * Math.abs(al - 88)) / 50;
			int q2 = ((bl * Math.abs(ar - 88)) / 50);
			int q3 = Math.abs(88 - (ar - q2));
			q = Math.abs(88 - (al + q));
			leftOffsets[i] = q;
			rightOffsets[i] = q3;
			bl++;
		}
	}
}
