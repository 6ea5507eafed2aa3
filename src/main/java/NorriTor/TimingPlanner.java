/*
 * Builds a look-ahead plan for the road. fillSchedule reads the car's trackLap and the segment
 * list, and computeCurve turns its slots into centers and edge distances, so fillSchedule must run
 * first. source and segments are not set in this class and must be assigned before fillSchedule is
 * called.
 */
package NorriTor;

/**
 * Lays out 44 slots ahead of the car's current tick, then turns them into per-slot centers and
 * left/right edge distances.
 */
public final class TimingPlanner {
	private byte curves[];
	Car source;
	Segment segments[];
	int centers[];
	int tick;
	int startTick;
	int leftOffsets[];
	int rightOffsets[];
	int offset; 
	private int tickStamps[];
	int segmentIndex;
	public TimingPlanner(GameScreen screen) {
		curves = new byte[44];
		centers = new int[44];
		leftOffsets = new int[44];
		rightOffsets = new int[44];
		tickStamps = new int[44]; 
		reset();
	}
	public final void reset() {
		segmentIndex = 0;
		offset = 0;
		for(int i = 0; i < curves.length; i++) {
			curves[i] = 0;
			centers[i] = 0;
			leftOffsets[i] = 0;
			rightOffsets[i] = 0;
			tickStamps[i] = -1;
		}
	}
	final void setOffset(int i) {
		offset = i;
	}
	public final void fillSchedule() {
		startTick = source.trackLap;
		tick = startTick;
		int seg = segmentIndex;
		int slot = 0;
		// The first two ticks get ten slots each and later ticks get 10 / ticksPassed (5, 3, 2, 2,
		// then 1), so 32 slots cover the six nearest ticks and the last 12 slots cover one tick
		// each.
		int slotsPerTick = 10;
		int tickMarked = 0;
		int ticksPassed = 0;
		for(;;) {
			// Once the tick passes the segment's distance the next segment starts; past the last
			// segment, both segment and tick wrap to 0.
			if(tick > segments[seg].distance) {
				seg++;
				if(seg >= segments.length) {
					seg = 0;
					tick = 0;
				}
			}
			for(int i = 0; i < slotsPerTick; i++) {
				// Only the first slot of each tick carries the segment's curve and the tick stamp;
				// the rest get curve 0, so each tick adds its curve once.
				if(tickMarked == 0) {
					curves[slot] = segments[seg].curve;
					tickStamps[slot] = tick;
					tickMarked = 1;
				} else {
					curves[slot] = 0;
				}
				slot++;
				if(slot >= 44) {
					break;
				}
			}
			if(slot >= 44) {
				break;
			}
			tick++;
			ticksPassed++;
			if(ticksPassed > 0) {
				slotsPerTick = 10 / ticksPassed;
			}
			if(slotsPerTick <= 0) {
				slotsPerTick = 1;
			}
			tickMarked = 0;
		}
	}
	final void computeCurve() {
		int centerX = 88;
		int leftEdge = -112 + offset;
		int rightEdge = 288 + offset;
		int depth = 0;
		int curveSum = 0;
		for(int i = 0; i < 44; i++) {
			curveSum += curves[i];
			// The running curve sum is divided by 45 minus depth, which falls from 45 at the
			// nearest slot to 2 at the farthest, so far slots bend much more per unit of curve.
			centerX += curveSum / (45 - depth);
			centers[i] = centerX;
			// With offset 0 both edges start 200 from x 88 and shrink by 4 per slot, so depth 25
			// gives 100 and depth 43 gives 28. Edges are measured from the fixed 88, not from
			// centers[i].
			int left = (depth * Math.abs(leftEdge - 88)) / 50;
			int rightPull = ((depth * Math.abs(rightEdge - 88)) / 50);
			int right = Math.abs(88 - (rightEdge - rightPull));
			left = Math.abs(88 - (leftEdge + left));
			leftOffsets[i] = left;
			rightOffsets[i] = right;
			depth++;
		}
	}
}
