/*
 * Holds shared static game state: key flags that input code sets and scene code such as StageScene
 * reads and clears, plus fixed tables that each have eight entries, the same length as stageNames
 * and vehicleNames, so one index in 0 to 7 can read a row from all of them. The String tables are
 * read-only data; the key flags are written and read from more than one class, so their meaning
 * depends on every class that touches them.
 */
package NorriTor;

public final class GameData {
	// Input states
	public static boolean keyUp = false;
	public static boolean keyDown = false;
	public static boolean keyLeft = false;
	public static boolean keyRight = false;
	public static boolean keyFire = false;
	public static boolean softKeyLeft = false;
	public static boolean softKeyRight = false;
	/**
	 * StageScene acts on a key only while this flag is set together with a key flag, and clears it
	 * after handling the key, so one press is handled once rather than on every frame.
	 */
	public static boolean actionFlag = false;
	public static boolean keyNum5 = false;

	public static int lastKeyCode;
	/**
	 * The four stat tables each hold eight values between 1 and 5.
	 */
	public static final byte speedTable[] =  {3, 3, 5, 1, 4, 2, 2, 4};
	public static final byte gearTable[] =   {3, 1, 3, 5, 4, 5, 2, 4};
	public static final byte accelTable[] =  {4, 5, 3, 4, 3, 4, 5, 3};
	public static final byte boostTable[] =  {3, 5, 1, 2, 1, 4, 3, 5};

	/**
	 * File names repeat across the eight positions; entry 6 of the back list is the word none
	 * rather than a file name.
	 */
	public static final String bgFrontImages[] = {
			"gbg_a0.png",
			"gbg_a1.png",
			"gbg_a2.png",
			"gbg_a0.png",
			"gbg_a1.png",
			"gbg_a2.png",
			"gbg_a3.png",
			"gbg_a0.png"
	};
	public static final String bgBackImages[] = {
			"gbg_b0.png",
			"gbg_b1.png",
			"gbg_b2.png",
			"gbg_b3.png",
			"gbg_b4.png",
			"gbg_b5.png",
			"none",
			"gbg_b6.png"
	};
	/**
	 * Unlike the two image lists, these names carry no file extension.
	 */
	public static final String groundTiles[] = {
			"ground_0",
			"ground_1",
			"ground_2",
			"ground_3",
			"ground_0",
			"ground_1",
			"ground_4",
			"ground_5"
	};
	public static final String stageNames[] = {
		"Primitive Age",
		"Ancient Greece",
		"Ancient China",
		"Age of Geographical Discovery",
		"Pioneer days",
		"World War I",
		"Space Age",
		"Passing Time"
	};
	/**
	 * Rows differ in length: row 1 has three lines and row 2 has four, while the other rows have
	 * nine. Code picking a message must use that row's own length, and rows 5 and 7 repeat their
	 * last line.
	 */
	public static final String rivalMessages[][] = {
		{"Go Go Go",
		"Let's get more!",
		"You're getting a knack!",
		"Who will be the next!!",
		"No one can stop us!",
		"Destroy'em all!!",
		"Do something!",
		"You make me nerves.",
		"Not good at all..."
		},
		{"Why don't you kneel?",
		"Belated effort...",
		"How come so desperate?"
		},
		{"Please! Somebody help!",
		"Is this my end...?",
		"Oh...Mother...",
		"What would happen to me?"
		},
		{
		"That's the way.",
		"No surprise.",
		"Ride on!",
		"You know how it's done!",
		"Charge!!",
		"Move it or lose it!",
		"Hurry up!",
		"Wathc out for my ship!",
		"You're useless..."
		},
		{
		"Cannot lose!",
		"Wait for me~",
		"You're doing fine!",
		"You are the best!",
		"That is mine!",
		"Watch our for the next!",
		"Hey! Get a grip!",
		"Wow! Are you OK?",
		"I'm counting on you!"
		},
		{
		"It's on time.",
		"I picked a right person!",
		"So far so good!",
		"Avoid standing out!",
		"Dash to the destination!",
		"Target has destroyed!",
		"Drive careful!",
		"We can still make it!",
		"We can still make it!"
		},
		{
		"You are good match!",
		"Can't get behind!",
		"You're pretty good!",
		"I wish you smashed!",
		"You cheat!!",
		"It's just started!",
		"That's all you got?",
		"Is your ship OK?",
		"Awesome! Nice hit!"
		},
		{
		"Let's go~",
		"I know I can make it!",
		"I won't give up!",
		"Get out of my way!",
		"I am coming!!",
		"Nice and beautiful Jump~",
		"Oh dear...Hurry!",
		"I'm getting dizzy...",
		"I'm getting dizzy..."
		}
	};
	public static final String vehicleNames[] = {
		"Mammoth",
		"Marathon",
		"Chinese Horse",
		"Ship",
		"Western Horse",
		"Tank",
		"UFO",
		"School Girl"
	};
}
