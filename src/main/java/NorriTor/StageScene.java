/*
 * Plays a scripted cut-scene: loadImages loads the art and a DialogLoader script, reset rewinds
 * the state, and update then runs once per frame. In phase 1, update executes command lines (image
 * loads and effect switches) until it reaches a text line. In phase 2 it draws the scrolling
 * background, the character and the text box, plus a translucent overlay from pixelBuffer,
 * advances any running effect and handles paging keys. Effects that set transitioning block input
 * and advance the script themselves when they end. Most images are held both here and in
 * RacerCanvas fields, and releaseImages drops both copies.
 */
package NorriTor;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StageScene {
	private byte sceneId;
	private Image galsImage;
	private Image bgImage;
	private Image cursorImage;
	private Image stageImage;
	private Image groundImage;
	/**
	 * Every entry holds the same ARGB color, written by fillBuffer; fades change its alpha by 0x0f
	 * per step, and the array is drawn over the scene area with alpha blending.
	 */
	private int pixelBuffer[];
	private RacerCanvas game;
	/**
	 * A value of 1 means the next update reads script lines; any other value means draw and run
	 * effects. The default 0 falls into the drawing branch, so reset must run before the first
	 * update.
	 */
	private byte phase;
	private int scrollX;
	private byte scriptIndex;
	private int scrollSpeed;
	/**
	 * idle is false while an effect runs and shows the page cursor when true; transitioning blocks
	 * key handling until a frame finds idle true again.
	 */
	private boolean idle;
	private boolean transitioning;
	private boolean charVisible;
	private boolean showStageName;
	private boolean showGround;
	private boolean charEntering;
	private boolean charLeaving;
	private int charX;
	private boolean timeDriveActive;
	private byte timeDriveFrame;
	private boolean blinking;
	private byte blinkCount;
	private boolean winking;
	private byte winkTimer;
	private byte winkCount;
	private boolean winkToggle;
	private boolean fadingOut;
	private boolean fadingIn;
	private byte fadeTimer;
	private byte fadeStep;
	private boolean whiteFadeIn;
	private boolean whiteFadeOut;
	private boolean spinning;
	private byte spinTimer;
	private boolean shaking;
	private byte shakeStep;
	/**
	 * A value of 0 draws text left-aligned at x 10, and any other value centers it at x 88;
	 * TEXT_CENTER sets it to 1, and paging over that command toggles it.
	 */
	private byte textCentered;
	private boolean flashing;
	private byte flashTimer;
	private int effectTicks;
	private DialogLoader script;
	/**
	 * Index of the page shown when the player first paged back; forward presses replay pages until
	 * they reach it again.
	 */
	private byte resumeIndex;
	private byte scanIndex;
	private boolean rewinding;
	private TextWrapper textLines;
	public StageScene(byte sceneId, RacerCanvas owner) {
		this.sceneId = sceneId;
		game = owner;
	}
	public final void loadImages() {
		try {
			// The stage title uses stageIndex plus one in its file name while the character sheet
			// uses stageIndex itself, so stage 0 loads stage_01 and gals_00.
			game.topImage = Image.createImage("/stages/stage_0" + (1 + game.stageIndex) + ".png");
			stageImage = game.topImage;
			game.bottomImage = Image.createImage("/gals/gals_0" + game.stageIndex + ".png");
			galsImage = game.bottomImage;
			game.galsImage = Image.createImage("/cursols/cursol_03.png");
			cursorImage = game.galsImage;
			game.menuImages = new Image[3];
			game.menuImages[0] = Image.createImage("/playbg/gbg_a5a.png");
			game.menuImages[1] = Image.createImage("/playbg/gbg_a5b.png");
			game.menuImages[2] = Image.createImage("/playbg/gbg_a5c.png");
			// 20416 entries cover 176 by 116 pixels. Starting as white with alpha 0 means the
			// overlay shows nothing until an effect writes a nonzero alpha.
			pixelBuffer = new int[20416];
			fillBuffer(0xFFFFFF);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is created outside the try, so the script is still loaded when an image fails to
		// load.
		script = new DialogLoader("/dialogs/event_" + sceneId + ".txt");
	}
	/**
	 * Each image is referenced both by a RacerCanvas field and by this scene, so both references
	 * are cleared.
	 */
	public final void releaseImages() {
		game.topImage = null;
		game.bottomImage = null;
		galsImage = null;
		game.galsImage = null;
		cursorImage = null;
		stageImage = null;
		game.wallImage = null;
		bgImage = null;
		game.vihicleImage = null;
		groundImage = null;
		game.menuImages = null;
		pixelBuffer = null;
		script = null;
	}
	/**
	 * Even scene ids go to state 6 and odd ones to state 10; an id outside 0 to 15 leaves the
	 * state unchanged.
	 */
	private void finishScene() {
		switch(sceneId) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 8:
		case 10:
		case 12:
		case 14:
			game.setNextState((byte) 6);
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
		case 15:
			game.setNextState((byte) 10);
			break;
		}
	}
	public final void update() {
		// The right soft key skips the whole scene whenever a press is pending, before any phase
		// work.
		if(GameData.actionFlag && GameData.softKeyRight) {
			finishScene();
			GameData.actionFlag = false;
			return;
		}
		if(phase == 1) {
			// The scene ends once scriptIndex reaches the last line's index, without interpreting
			// that line.
			if(scriptIndex >= script.lineCount() - 1) {
				finishScene();
				return;
			}
			// A 'b' line names a background file under /playbg/. Loading uses a whole update and
			// returns; if createImage throws, the index is not advanced, so the next update
			// retries the same line.
			if(script.typeAt(scriptIndex) == 'b') {
				try {
					game.wallImage = null;
					game.wallImage = Image.createImage("/playbg/" + script.textAt(scriptIndex));
					while(game.wallImage == null) {
						try {
							Thread.sleep(100L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					bgImage = game.wallImage;
					scriptIndex++;
					phase = 1;
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// An 'a' line loads the ground strip in the same way, storing it in vihicleImage and
			// groundImage.
			if(script.typeAt(scriptIndex) == 'a') {
				try {
					game.vihicleImage = null;
					game.vihicleImage = Image.createImage("/playbg/" + script.textAt(scriptIndex));
					while(game.vihicleImage == null) {
						try {
							Thread.sleep(100L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					groundImage = game.vihicleImage;
					scriptIndex++;
					phase = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// Consecutive 'c' lines all run in one update. Each sets flags that phase 2 acts on,
			// unknown command words do nothing, and the loop stops at the first line of another
			// type, which becomes the page text.
			while(script.typeAt(scriptIndex) == 'c') {
				if(script.textAt(scriptIndex).trim().equals("WINK_BEGIN")) {
					winking = true;
					fillBuffer(0x7fffffff);
				} else if(script.textAt(scriptIndex).equals("WINK_END")) {
					winking = false;
					fillBuffer(0);
				} else if(script.textAt(scriptIndex).equals("SPIN_BEGIN")) {
					spinning = true;
					spinTimer = 0;
				} else 
				if(script.textAt(scriptIndex).equals("SPIN_END")) {
					spinning = false;
					scrollSpeed = 1;
				} else if(script.textAt(scriptIndex).equals("FADE_OUT")) {
						// Effects that clear idle and set transitioning run in phase 2 over the
						// page that follows the command. When they end they step past that page
						// themselves, so the player never has to press a key for it.
						fadingOut = true;
						idle = false;
						transitioning = true;
						fillBuffer(0);
						fadeTimer = 0;
						fadeStep = 0;
						effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("FADE_IN")) {
					fadingIn = true;
					idle = false;
					transitioning = true;
					fillBuffer(0xff000000);
					fadeTimer = 0;
					fadeStep = 0;
					effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("WHITE_IN")) {
					whiteFadeIn = true;
					idle = false;
					transitioning = true;
					fillBuffer(0xffffff);
					fadeTimer = 0;
					fadeStep = 0;
					effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("WHITE_OUT")) {
					whiteFadeOut = true;
					idle = false;
					transitioning = true;
					fillBuffer(0xffffff);
					fadeTimer = 0;
					fadeStep = 0;
					effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("SCREEN_VIBRATE")) {
					shaking = true;
					idle = false;
					transitioning = true;
					shakeStep = 0;
					effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("TEXT_CENTER")) {
					textCentered = 1;
				} else if(script.textAt(scriptIndex).equals("SHOW_STAGE_NAME")) {
					showStageName = true;
				} else if(script.textAt(scriptIndex).equals("SHOW_GROUND_BG")) {
					showGround = true;
				} else if(script.textAt(scriptIndex).equals("FLASH")) {
					flashing = true;
					idle = false;
					transitioning = true;
					flashTimer = 10;
					fadeStep = 0;
					fillBuffer(0xffffffff);
				} else if(script.textAt(scriptIndex).equals("AUTO_STEP_ON")) {
					showGround = true;
				} else if(script.textAt(scriptIndex).equals("AUTO_STEP_OFF")) {
					showGround = false;
				} else if(script.textAt(scriptIndex).equals("TIME_DRIVE_START")) {
					timeDriveActive = true;
					timeDriveFrame = 0;
				} else if(script.textAt(scriptIndex).equals("TIME_DRIVE_STOP")) {
					timeDriveActive = false;
				} else if(script.textAt(scriptIndex).equals("STOP_BG_LOOP")) {
					scrollX = 0;
					scrollSpeed = 0;
				} else if(script.textAt(scriptIndex).equals("START_BG_LOOP")) {
					scrollSpeed = 1;
				} else if(script.textAt(scriptIndex).equals("CHAR_IN")) {
					charEntering = true;
					charVisible = true;
					idle = false;
					transitioning = true;
					fadeTimer = 0;
					// -129 starts the character off the left edge; it is drawn centered
					// horizontally on charX, and 88 is the middle of the 176-pixel width.
					charX = -129;
					effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("CHAR_OUT")) {
					charLeaving = true;
					charVisible = true;
					idle = false;
					transitioning = true;
					fadeTimer = 0;
					charX = 88;
					effectTicks = 0;
				} else if(script.textAt(scriptIndex).equals("SHOW_CHAR")) {
					charVisible = true;
					charX = 88;
				} else if(script.textAt(scriptIndex).equals("HIDE_CHAR")) {
					charVisible = false;
				} else if(script.textAt(scriptIndex).equals("BLINK_FLASH")) {
					blinking = true;
					idle = false;
					transitioning = true;
					blinkCount = 0;
					fillBuffer(0xffffffff);
				}
				scriptIndex++;
			}
			textLines = null;
			// Page text is split on the two characters backslash and n, and each piece is drawn 15
			// pixels below the one before it inside the text box.
			textLines = new TextWrapper(script.textAt(scriptIndex), "\\n");
			phase = 2;
		} else {
			// phase 2
			scrollX += scrollSpeed;
			// Wrapping at the image width, and drawing a second copy at width minus scrollX, keeps
			// the strip continuous.
			if(scrollX > bgImage.getWidth()) {
				scrollX = 0;
			}
			game.graphics.setClip(0, 0, 176, 208);
			game.graphics.setColor(0);
			game.graphics.fillRect(0, 0, 176, 208);
			if(showStageName) {
				game.graphics.drawImage(stageImage, 88, 0, 17);
			}
			// All drawing up to the matching translate(0, -16) is shifted down 16 pixels; the
			// overlay is drawn after that shift is removed.
			game.graphics.translate(0, 16);
			// A type in 1 to 'Z' picks textRenderer frame 1 for type 1 and frame 0 above it; type
			// 0 or a lowercase type picks frame 2.
			if(script.typeAt(scriptIndex) != 0 && script.typeAt(scriptIndex) <= 'Z') {
				if(script.typeAt(scriptIndex) == 1) {
					game.textRenderer.setFrame(1);
				} else if(script.typeAt(scriptIndex) > 1) {
					game.textRenderer.setFrame(0);
				}
			} else {
				game.textRenderer.setFrame(2);
			}
			if(shaking) {
				// Each frame the first switch shifts by case shakeStep, then shakeStep is
				// incremented, and the second switch applies case shakeStep, which is the opposite
				// shift. For step 3 this adds (5, 8) before the background and character and (-5,
				// -8) after them. The shake ends when the second switch sees 10, after ten frames.
				if(shakeStep < 10) {
					switch(shakeStep) {
					case 0:
						game.graphics.translate(-2, -2);
						break;
					case 1:
						game.graphics.translate(4, 4);
						break;
					case 2:
						game.graphics.translate(-3, -4);
						break;
					case 3:
						game.graphics.translate(5, 8);
						break;
					case 4:
						game.graphics.translate(-3, -7);
						break;
					case 5:
						game.graphics.translate(2, 3);
						break;
					case 6:
						game.graphics.translate(-3, -2);
						break;
					case 7:
					case 8:
					case 9:
					default:
						break;
					}
					shakeStep++;
				}
				effectTicks++;
			}
			game.graphics.drawImage(bgImage, -scrollX, 15, 20);
			game.graphics.drawImage(bgImage, bgImage.getWidth() - scrollX, 15, 20);
			if(showGround) {
				// The ground scrolls with the background only when scrollSpeed is above 1;
				// otherwise it is drawn fixed, with its bottom edge on the background's bottom
				// edge.
				if(scrollSpeed > 1) {
					game.graphics.drawImage(groundImage, -scrollX, 15 + bgImage.getHeight(), 36);
					game.graphics.drawImage(groundImage, groundImage.getWidth() - scrollX, 15 + bgImage.getHeight(), 36);
				} else {
					game.graphics.drawImage(groundImage, 0, 15 + bgImage.getHeight(), 36);
				}
			}
			// Only one of the fade, flash, blink and character moves in this chain advances per
			// frame; wink, time drive and spin below run alongside it.
			if(fadingOut) {
				// A step happens when fadeTimer reaches 0, and the timer is then reset to 3,
				// giving one step every four frames. 13 steps raise alpha from 0 to 0xC3 before
				// the final opaque black, about 56 frames in all.
				if(fadeTimer <= 0) {
					if(fadeStep < 13) {
						fillBuffer(0x0f000000 + pixelBuffer[0]);
						fadeStep++;
						effectTicks++;
					} else {
						fadingOut = false;
						idle = true;
						fillBuffer(0xff000000);
						scriptIndex++;
						phase = 1;
					}
					fadeTimer = 3;
				} else {
					fadeTimer--;
				}
			} else if(fadingIn) {
				if(fadeTimer <= 0) {
					if(fadeStep < 13) {
						// Starts from opaque black and lowers alpha by 0x0f per step to 0x3C, then
						// ends with alpha-0 white, which draws nothing.
						fillBuffer(pixelBuffer[0] - 0x0f000000);
						fadeStep++;
						effectTicks++;
					} else {
						fadingIn = false;
						idle = true;
						fillBuffer(0xffffff);
						scriptIndex++;
						phase = 1;
					}
					fadeTimer = 3;
				} else {
					fadeTimer--;
				}
			} else if(whiteFadeIn) {
				// Works like the black fade out but starts from transparent white, takes a step
				// every three frames and ends opaque white.
				if(fadeTimer <= 0) {
					if(fadeStep < 13) {
						fillBuffer(0x0f000000 + pixelBuffer[0]);
						fadeStep++;
						effectTicks++;
					} else {
						whiteFadeIn = false;
						idle = true;
						fillBuffer(0xffffffff);
						scriptIndex++;
						phase = 1;
					}
					fadeTimer = 2;
				} else {
					fadeTimer--;
				}
			} else if(whiteFadeOut) {
				if(fadeTimer <= 0) {
					if(fadeStep < 13) {
						fillBuffer(pixelBuffer[0] - 0x0f000000);
						fadeStep++;
						effectTicks++;
					} else {
						whiteFadeOut = false;
						idle = true;
						fillBuffer(0xffffff);
						scriptIndex++;
						phase = 1;
					}
					fadeTimer = 2;
				} else {
					fadeTimer--;
				}
			} else if(flashing) {
				// FLASH sets flashTimer to 10, so the opaque white holds for eleven frames. Alpha
				// then drops by 0x0f every five frames for ten steps, to 0x69, before the overlay
				// is cleared.
				if(flashTimer <= 0) {
					if(fadeStep < 10) {
						fillBuffer(pixelBuffer[0] - 0x0f000000);
						fadeStep++;
					} else {
						fillBuffer(0xffffff);
						flashing = false;
						idle = true;
						scriptIndex++;
						phase = 1;
					}
					flashTimer = 4;
				} else {
					flashTimer--;
				}
			} else if(blinking) {
				if(fadeTimer <= 0) {
					// Counts 0 and 2 show opaque white and counts 1 and 3 transparent, with one
					// change every three frames; count 4 clears the overlay and ends the effect,
					// giving two flashes.
					if(blinkCount == 0 || blinkCount == 2) {
						fillBuffer(0xffffffff);
					} else {
						fillBuffer(0xffffff);
					}
					if(blinkCount >= 4) {
						fillBuffer(0xffffff);
						blinking = false;
						idle = true;
						scriptIndex++;
						phase = 1;
					}
					blinkCount++;
					fadeTimer = 2;
				} else {
					fadeTimer--;
				}
			} else if(charEntering) {
				// Moves 35 pixels per frame and clamps at 88: from -129 it reaches 88 on the
				// seventh frame (-94, -59, -24, 11, 46, 81, 88).
				charX = charX + 35 < 88 ? charX + 35 : 88;
				effectTicks++;
				if(charX >= 88) {
					charEntering = false;
					scriptIndex++;
					phase = 1;
					idle = true;
				}
				fadeTimer = 0;
			} else if(charLeaving) {
				// Leaving from 88 takes three frames (123, 158, 180), after which the character is
				// hidden.
				charX = charX + 35 < 180 ? charX + 35 : 180;
				effectTicks++;
				if(charX >= 180) {
					charLeaving = false;
					charVisible = false;
					scriptIndex++;
					phase = 1;
					idle = true;
				}
				fadeTimer = 0;
			}
			if(winking) {
				if(winkTimer <= 0) {
					// After every five alpha steps the direction flips, so the overlay swings
					// between two levels: with winkToggle false, five lowering steps take alpha
					// from 0x7F to 0x34 before it rises again.
					if(winkCount >= 5) {
						if(winkToggle) {
							winkToggle = false;
						} else {
							winkToggle = true;
						}
						winkCount = 0;
					}
					if(winkToggle) {
						fillBuffer(0x0f000000 + pixelBuffer[0]);
					} else {
						fillBuffer(pixelBuffer[0] - 0x0f000000);
					}	
					winkCount++;
					winkTimer = 3;
				} else {
					winkTimer--;
				}
			}
			if(timeDriveActive) {
				game.graphics.drawImage(game.menuImages[timeDriveFrame], 0, 15, 20);
				// Cycles through menuImages 0, 1 and 2, one per frame, which relies on the three
				// images from loadImages.
				timeDriveFrame = timeDriveFrame == 2?(byte) 0 : (byte)(timeDriveFrame + 1);
			}
			if(spinning) {
				if(spinTimer <= 0) {
					// Speed rises by one every four frames, up to 15; SPIN_END drops it back to 1.
					if(scrollSpeed < 15) {
						scrollSpeed++;
					}
					spinTimer = 3;
				} else {
					spinTimer--;
				}
			}
			if(charVisible) {
				game.graphics.drawImage(galsImage, charX, 9, 17);
			}
			if(shaking) {
				if(shakeStep < 10) {
					switch(shakeStep) {
					case 1:
						game.graphics.translate(2, 2);
						break;
					case 2:
						game.graphics.translate(-4, -4);
						break;
					case 3:
						game.graphics.translate(3, 4);
						break;
					case 4:
						game.graphics.translate(-5, -8);
						break;
					case 5:
						game.graphics.translate(3, 7);
						break;
					case 6:
						game.graphics.translate(-2, -3);
						break;
					case 7:
						game.graphics.translate(3, 2);
						break;
					case 0:
					case 8:
					case 9:
					default:
						break;
					}
				} else {
					shaking = false;
					idle = true;
					transitioning = false;
					scriptIndex++;
					phase = 1;
				}
			}
			game.graphics.setColor(0xffffff);
			// A white box with a one-pixel purple inset forms the text panel; with the 16-pixel
			// shift it sits at screen y 137.
			game.graphics.fillRoundRect(0, 121, 176, 53, 10, 10);
			game.graphics.setColor(120, 0, 130);
			game.graphics.fillRoundRect(1, 122, 176 - 2, 51, 10, 10);
			textLines.reset();
			int lineY = 128;
			while(textLines.hasMoreTokens()) {
				if(textCentered == 0) {
					game.textRenderer.drawText(game.graphics, textLines.nextToken(),
						10, lineY, 20);
				} else {
					game.textRenderer.drawText(game.graphics, textLines.nextToken(), 
						88, lineY, 17);
				}
				lineY += 15;
			}
			if(idle) {
				game.graphics.drawRegion(cursorImage, 0, 0, 
					cursorImage.getWidth(), 
					cursorImage.getHeight(), Sprite.TRANS_NONE, 
					163, 162, 20);
			}
			game.graphics.translate(0, -16);
			game.graphics.setClip(0, 25, 176, 112);
			// The overlay is clipped to the scene area, so the text panel and soft keys stay
			// uncovered.
			game.graphics.drawRGB(pixelBuffer, 0, 112, 0, 25, 176, 112, true);
			// Keys are read only when no effect is running. This method clears actionFlag only
			// inside this block, so a press made during an effect is still pending when the effect
			// ends.
			if(!transitioning && GameData.actionFlag) {
				if(GameData.keyFire || GameData.keyDown || GameData.keyNum5) {
					// While rewinding, forward presses step toward resumeIndex and skip command
					// lines without rerunning them, except to toggle TEXT_CENTER back. The press
					// that finds scriptIndex equal to resumeIndex ends rewinding and then advances
					// normally.
					if(rewinding) {
						if(scriptIndex < resumeIndex) {
							scriptIndex++;
							while(script.typeAt(scriptIndex) >= 'Z' && scriptIndex < resumeIndex) {
								if(script.typeAt(scriptIndex) == 'c' && 
									script.textAt(scriptIndex).equals("TEXT_CENTER")) {
									textCentered = textCentered == 0 ? (byte)1 : (byte)0;
								}
								scriptIndex++;
							}
							phase = 1;
						} else if (scriptIndex == resumeIndex) {
							rewinding = false;
						}
					}
					if(!rewinding) {
						if(scriptIndex < script.lineCount() - 1) {
							scriptIndex++;
							phase = 1;
						} else {
							finishScene();
						}
					}
				} else if(GameData.keyUp) {
					if(!rewinding) {
						rewinding = true;
						resumeIndex = scriptIndex;
					}
					// Scans back over command and image lines (type 'Z' or above), toggling
					// textCentered for each TEXT_CENTER passed, and stops at the previous text
					// line or at index 0; if index 0 is not text, the page stays where it is.
					for(scanIndex = scriptIndex, scanIndex--; scanIndex > 0 && script.typeAt(scanIndex) >= 'Z'; scanIndex--) {
						if(script.typeAt(scanIndex) == 'c' && 
							script.textAt(scanIndex).equals("TEXT_CENTER")) {
							textCentered = textCentered == 0 ? (byte)1 : (byte)0;
						}
					}
					if(scanIndex >= 0 && script.typeAt(scanIndex) < 'Z') {
						scriptIndex = scanIndex;
						phase = 1;
					}
				}
				GameData.actionFlag = false;
			}
			// Clears transitioning on the first frame in which an effect has set idle, so input
			// resumes on the next update.
			if(transitioning && idle) {
				transitioning = false;
			}
			game.drawSoftkeys();
		}
	}
	/**
	 * Puts the script back at its first line in phase 1 with scroll speed 1 and the common display
	 * flags off.
	 */
	public final void reset() {
		phase = 1;
		scriptIndex = 0;
		effectTicks = 0;
		textCentered = 0;
		scanIndex = resumeIndex = scriptIndex;
		rewinding = false;
		scrollSpeed = 1;
		idle = true;
		transitioning = false;
		charVisible = false;
		showStageName = false;
		showGround = false;
		flashing = false;
		winking = false;
		spinning = false;
		fadingOut = false;
		fadingIn = false;
		timeDriveActive = false;
	}
	private void fillBuffer(int color) {
		for(int i = pixelBuffer.length - 1; i >= 0; i--) {
			pixelBuffer[i] = color;
		}
	}
}
